/*
 * Queries prescriptions. The two list calls pass the caller's map straight to HttpService, and the
 * count call takes no parameters. Each links its service call to a subscriber made from the
 * callback, so results come back only through the callback, as a BaseResponseModel.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.PrescriptionBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.library.base.BaseBiz;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public class PrescriptionBizImpl extends BaseBiz<BaseResponseModel> implements PrescriptionBiz {

    private final HttpService service;

    public PrescriptionBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void prescriptionList(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel> callBack) {
        setSubscriber(service.prescriptionList(map), createSubscriber(callBack));
    }

    @Override
    public void zyPrescriptionList(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel> callBack) {
        // Follows the same flow as prescriptionList but uses the separate zyPrescriptionList
        // service call.
        setSubscriber(service.zyPrescriptionList(map), createSubscriber(callBack));
    }

    @Override
    public void prescriptionCount(IBaseResultCallBackListener<BaseResponseModel> callBack) {
        setSubscriber(service.prescriptionCount(), createSubscriber(callBack));
    }
}
