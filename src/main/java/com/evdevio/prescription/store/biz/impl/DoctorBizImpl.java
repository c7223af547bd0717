/*
 * Sends a doctor list query through HttpService, passing the caller's parameter map on unchanged.
 * The outcome goes to the given callback as a BaseResponseModel through setSubscriber.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.DoctorBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.library.base.BaseBiz;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public class DoctorBizImpl extends BaseBiz<BaseResponseModel> implements DoctorBiz {

    /**
     * Built once per instance, in the constructor.
     */
    private final HttpService service;

    public DoctorBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void doctorList(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel> callBack) {
        setSubscriber(service.doctorList(map), createSubscriber(callBack));
    }
}
