/*
 * Groups DiagnosisBean entries under one trunk name and id, along with a drug name. The list
 * reference is stored and returned as given, so the caller and this model share the same list.
 */
package com.evdevio.prescription.store.model;

import java.util.List;

public class DiseaseModel {

    private String trunkName;
    private long trunkNameId;
    /**
     * Null until setDiagnosis is called; getDiagnosis returns null before then.
     */
    private List<DiagnosisBean> diagnosis;
    private String drugName;

    public String getTrunkName() {
        return trunkName;
    }

    public void setTrunkName(String trunkName) {
        this.trunkName = trunkName;
    }

    public long getTrunkNameId() {
        return trunkNameId;
    }

    public void setTrunkNameId(long trunkNameId) {
        this.trunkNameId = trunkNameId;
    }

    public List<DiagnosisBean> getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(List<DiagnosisBean> diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

}
