/*
 * Declares calls for disease, ICD and drug lookups, member and record queries, drug applications,
 * health records and company settings. Each result comes back through the callback as a String.
 */
package com.evdevio.prescription.store.biz;

import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.model.PrescriptionRecordRequestModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public interface PreFillBiz {

    //获取疾病信息
    void disease(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    //获取疾病icd信息
    void diseaseICD(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    //获取药品信息
    void drug(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    void memberList(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    void getRecordMember(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    /**
     * Record and drug-application calls take their fields as a loose parameter map, unlike
     * applyRecordPrescription, which takes a typed PrescriptionRecordRequestModel.
     */
    void saveRecord(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    void applyDrug(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    //购药单信息
    void applyDrugSchedule(Integer status, IBaseResultCallBackListener<String> callBackListener);

    //保存开药单信息
    void applyRecordPrescription(PrescriptionRecordRequestModel recordPrescriptionRequestModel,
                                 IBaseResultCallBackListener<String> callBackListener);

    /**
     * Health records are listed with a parameter map but saved and updated as a whole
     * HealthRecordModel.
     */
    void healthRecordList(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    void saveHealthRecord(HealthRecordModel healthRecordModel, IBaseResultCallBackListener<String> callBackListener);

    void updateHealthRecord(HealthRecordModel healthRecordModel, IBaseResultCallBackListener<String> callBackListener);

    /**
     * Company settings are also fetched with a parameter map.
     */
    void companySetting(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);
}
