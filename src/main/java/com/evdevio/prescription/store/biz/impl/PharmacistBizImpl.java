/*
 * Fetches the pharmacist list by passing the caller's query map straight to HttpService. The
 * result goes to the callback as a BaseResponseModel through setSubscriber.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.PharmacistBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.library.base.BaseBiz;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public class PharmacistBizImpl extends BaseBiz<BaseResponseModel> implements PharmacistBiz {

    /**
     * Created once, by the constructor, through createService.
     */
    private final HttpService service;

    public PharmacistBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void pharmacistList(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel> callBack) {
        setSubscriber(service.pharmacistList(map), createSubscriber(callBack));
    }
}
