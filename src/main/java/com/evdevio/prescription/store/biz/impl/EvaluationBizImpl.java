/*
 * Submits an evaluation whose fields come entirely from the caller's map. The evaluation method
 * returns nothing, so the BaseResponseModel reply arrives only through the callback.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.EvaluationBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.library.base.BaseBiz;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public class EvaluationBizImpl extends BaseBiz<BaseResponseModel> implements EvaluationBiz {

    /**
     * Obtained once from createService and reused by each call.
     */
    private final HttpService service;

    public EvaluationBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void evaluation(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel> callBack) {
        setSubscriber(service.evaluation(map), createSubscriber(callBack));
    }
}
