/*
 * Pre-filled patient data built up through setters: a member that always exists, an allergy
 * answer, and lists of drugs and diagnoses. The nested DrugsBean and DiagnosisBean have setters
 * only, so their values can be filled but not read back through this class. The outer getters
 * return the stored objects themselves, so changes made through them show up in this model.
 */
package com.evdevio.prescription.store.model;

import java.util.List;

/**
 * 预填患者信息：患者、过敏史、药品、病症
 */
public class PreFillInfoModel {
    /**
     * Created with the object and never replaced, since there is no setMember. getMember therefore
     * never returns null, and callers fill its fields in place.
     */
    private MemberBean member = new MemberBean();
    private String allergy;//过敏史 有/无
    /**
     * drugs and diagnosis start null. setDrugs and setDiagnosis keep the caller's list itself, so
     * later changes to that list show through.
     */
    private List<DrugsBean> drugs;
    private List<DiagnosisBean> diagnosis;

    public MemberBean getMember() {
        return member;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public List<DrugsBean> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<DrugsBean> drugs) {
        this.drugs = drugs;
    }

    public List<DiagnosisBean> getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(List<DiagnosisBean> diagnosis) {
        this.diagnosis = diagnosis;
    }

    public static class MemberBean {
        private String name;
        /**
         * A primitive int, so an unset sex reads as 0, the same as the female code in the comment;
         * age likewise defaults to 0.
         */
        private int sex;//1-男；0-女
        private int age;
        private String tel;
        /**
         * idCard is stored as given. CommonUtil.matchesIdCard is the format check on offer, and
         * this setter does not call it.
         */
        private String idCard;
        private String address;
        /**
         * birthday is a free string with no enforced format. Nothing in this class keeps it
         * consistent with age.
         */
        private String birthday;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }
    }

    /**
     * Closely follows DrugModel.DrugsBean, but uses drugId, drugName, number and manufacturer
     * where that class uses id, name, num and factory.
     */
    public static class DrugsBean {
        private long drugId;
        private String drugName;
        private int number;
        private String spec;
        private String unit;
        private int species;
        private int ageLimitStart;
        private int ageLimitEnd;
        private String approvalNumber;
        private String dosage;
        private String dosageName;
        private String manufacturer;
        private String frequencyName;
        private int maxAmount;
        private String medicationRouteName;
        private String trunkName;
        private long trunkNameId;
        private String type;
        /**
         * medicationDays can be set to null and keep it. The int fields default to 0 when their
         * setters are never called.
         */
        private Integer medicationDays;

        public void setDrugId(long drugId) {
            this.drugId = drugId;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setSpecies(int species) {
            this.species = species;
        }

        public void setAgeLimitStart(int ageLimitStart) {
            this.ageLimitStart = ageLimitStart;
        }

        public void setAgeLimitEnd(int ageLimitEnd) {
            this.ageLimitEnd = ageLimitEnd;
        }

        public void setApprovalNumber(String approvalNumber) {
            this.approvalNumber = approvalNumber;
        }

        public void setDosage(String dosage) {
            this.dosage = dosage;
        }

        public void setDosageName(String dosageName) {
            this.dosageName = dosageName;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setFrequencyName(String frequencyName) {
            this.frequencyName = frequencyName;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public void setMedicationRouteName(String medicationRouteName) {
            this.medicationRouteName = medicationRouteName;
        }

        public void setTrunkName(String trunkName) {
            this.trunkName = trunkName;
        }

        public void setTrunkNameId(long trunkNameId) {
            this.trunkNameId = trunkNameId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setMedicationDays(Integer medicationDays) {
            this.medicationDays = medicationDays;
        }
    }

    /**
     * Only an id and name pair, write-only like DrugsBean.
     */
    public static class DiagnosisBean {
        private long diagnosisId;
        private String diagnosisName;

        public void setDiagnosisId(long diagnosisId) {
            this.diagnosisId = diagnosisId;
        }

        public void setDiagnosisName(String diagnosisName) {
            this.diagnosisName = diagnosisName;
        }
    }
}
