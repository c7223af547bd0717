/*
 * Gathers the data a prescription form needs: ICD and disease lookups, drugs, health records,
 * members and company settings. It also submits drug applications and prescription records. Every
 * method except applyDrugSchedule reads its parameters from the MyInteract view at call time. Each
 * one calls a freshly built PreFillBizImpl and passes a new handler holding the interact and this
 * presenter. Only disease, apply and health-record save and update calls show loading first.
 */
package com.evdevio.prescription.store.presenter;

import com.evdevio.prescription.store.biz.PreFillBiz;
import com.evdevio.prescription.store.biz.impl.PreFillBizImpl;
import com.evdevio.prescription.store.handle.ApplyDrugHandle;
import com.evdevio.prescription.store.handle.ApplyDrugScheduleHandle;
import com.evdevio.prescription.store.handle.CompanySettingHandle;
import com.evdevio.prescription.store.handle.DiseaseHandle;
import com.evdevio.prescription.store.handle.DrugHandle;
import com.evdevio.prescription.store.handle.HealthRecordHandle;
import com.evdevio.prescription.store.handle.IcdHandle;
import com.evdevio.prescription.store.handle.MemberListHandle;
import com.evdevio.prescription.store.handle.PrescriptionRecordHandle;
import com.evdevio.prescription.store.handle.RecordSaveHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class PreFillPresenter extends BasePresenter<MyInteract, PreFillBiz> {

    public PreFillPresenter(MyInteract interact) {
        super(interact);
    }

    @Override
    public PreFillBiz getBiz() {
        // A new biz per call; the presenter holds no reference between requests.
        return new PreFillBizImpl();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    public void getICD() {
        // Lookup without a loading indicator.
        getBiz().diseaseICD(getInteract().getDiseaseICDParams(), new IcdHandle(getInteract(), this));
    }

    public void recordSave() {
        // Runs without showLoading, unlike applyRecordPrescription.
        getBiz().saveRecord(getInteract().onSaveRecordParams(), new RecordSaveHandle(getInteract(), this));
    }

    public void getRecordMember() {
        // Reads the same list parameters as healthRecordList but calls getRecordMember and tags
        // its HealthRecordHandle "RECORD" instead of "LIST".
        getBiz().getRecordMember(getInteract().getHealthRecordListParams(), new HealthRecordHandle(getInteract(), this,"RECORD"));
    }

    public void getDrug() {
        // Drug lookup runs without a loading indicator.
        getBiz().drug(getInteract().getDrugParams(), new DrugHandle(getInteract(), this));
    }

    public void getDisease() {
        showLoading();
        // Unlike the ICD and drug lookups, the disease lookup shows loading first.
        getBiz().disease(getInteract().getDiseaseParams(), new DiseaseHandle(getInteract(), this));
    }

    public void applyDrug() {
        showLoading();
        getBiz().applyDrug(getInteract().getApplyDrugParams(), new ApplyDrugHandle(getInteract(), this));
    }

    /**
     * status is passed straight to the biz instead of being read from the interact like the other
     * parameters.
     */
    public void applyDrugSchedule(Integer status) {
        showLoading();
        getBiz().applyDrugSchedule(status, new ApplyDrugScheduleHandle(getInteract(), this));
    }

    public void healthRecordList() {
        // Tagged "LIST"; the four health-record methods share HealthRecordHandle and differ by tag
        // string.
        getBiz().healthRecordList(getInteract().getHealthRecordListParams(), new HealthRecordHandle(getInteract(), this,"LIST"));
    }

    public void healthRecordSave() {
        showLoading();
        // Save and update read the same interact parameters and differ only in the biz call and
        // the tag, "SAVE" or "UPDATE".
        getBiz().saveHealthRecord(getInteract().getHealthRecordSaveOrUpdateParams(), new HealthRecordHandle(getInteract(), this,"SAVE"));
    }

    public void healthRecordUpdate() {
        showLoading();
        getBiz().updateHealthRecord(getInteract().getHealthRecordSaveOrUpdateParams(), new HealthRecordHandle(getInteract(), this,"UPDATE"));
    }

    public void getCompanySetting() {
        // Company settings are fetched without a loading indicator.
        getBiz().companySetting(getInteract().getCompanySettingParam(), new CompanySettingHandle(getInteract(), this));
    }
    public void applyRecordPrescription() {
        showLoading();
        // Record parameters come from onPrescriptionRecordParam, and PrescriptionRecordHandle
        // takes the result.
        getBiz().applyRecordPrescription(getInteract().onPrescriptionRecordParam(), new PrescriptionRecordHandle(getInteract(), this));
    }
    public void memberList() {
        // Member list lookup without a loading indicator, using onMemberListParams.
        getBiz().memberList(getInteract().onMemberListParams(), new MemberListHandle(getInteract(), this));
    }
}
