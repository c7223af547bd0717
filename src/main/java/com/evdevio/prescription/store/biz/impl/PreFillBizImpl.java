/*
 * Groups the requests used while filling in a prescription: drug and disease searches, drug
 * applications and their schedule, health records, company settings, recorded prescriptions and
 * members. Every method forwards its argument unchanged to one HttpService call and ties the
 * caller's callback to it with setSubscriber. None of them returns a value, and responses arrive
 * as String.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.PreFillBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.model.PrescriptionRecordRequestModel;
import com.library.base.BaseBiz;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public class PreFillBizImpl extends BaseBiz<String> implements PreFillBiz {

    private final HttpService service;

    public PreFillBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void drug(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        // The map is passed as given; no keys are added or checked here.
        setSubscriber(service.drug(map), createSubscriber(callBack));
    }

    @Override
    public void disease(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.disease(map), createSubscriber(callBack));
    }

    @Override
    public void diseaseICD(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        // Goes to the separate diseaseICD service call rather than to disease.
        setSubscriber(service.diseaseICD(map), createSubscriber(callBack));
    }

    @Override
    public void applyDrug(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.applyDrug(map), createSubscriber(callBack));
    }

    @Override
    public void applyDrugSchedule(Integer status, IBaseResultCallBackListener<String> callBack) {
        // Only the status is sent, and a null Integer is passed on as it is.
        setSubscriber(service.applyDrugSchedule(status), createSubscriber(callBack));
    }

    @Override
    public void healthRecordList(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.healthRecordList(map), createSubscriber(callBack));
    }

    @Override
    public void saveHealthRecord(HealthRecordModel model, IBaseResultCallBackListener<String> callBack) {
        // The model object itself is handed to the service; it is not serialized to JSON here as
        // it is in LoginBizImpl.
        setSubscriber(service.saveHealthRecord(model), createSubscriber(callBack));
    }

    @Override
    public void updateHealthRecord(HealthRecordModel model, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.updateHealthRecord(model), createSubscriber(callBack));
    }

    @Override
    public void companySetting(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        // The public name companySetting maps onto the service method getCompanySetting.
        setSubscriber(service.getCompanySetting(map), createSubscriber(callBack));
    }

    @Override
    public void applyRecordPrescription(PrescriptionRecordRequestModel requestModel,
                                        IBaseResultCallBackListener<String> callBack) {
        // The request model is passed as an object, and the caller builds its content.
        setSubscriber(service.applyRecordPrescription(requestModel), createSubscriber(callBack));
    }

    @Override
    public void memberList(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.memberList(map), createSubscriber(callBack));
    }

    @Override
    public void getRecordMember(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        // getRecordMember maps onto service.recordMember, and saveRecord below maps onto
        // service.recordSave, so use these service names when tracing the calls.
        setSubscriber(service.recordMember(map), createSubscriber(callBack));
    }

    @Override
    public void saveRecord(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.recordSave(map), createSubscriber(callBack));
    }
}
