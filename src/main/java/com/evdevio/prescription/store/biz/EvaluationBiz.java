/*
 * Contract for submitting an evaluation as a parameter map, with the response passed to the
 * callback.
 */
package com.evdevio.prescription.store.biz;

import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public interface EvaluationBiz {
    //评价
    void evaluation(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel> callBackListener);
}
