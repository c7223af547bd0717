/*
 * Contract for fetching the doctor list from a parameter map, with the response passed to the
 * callback.
 */
package com.evdevio.prescription.store.biz;

import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public interface DoctorBiz {
    //获取医生列表
    void doctorList(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel> callBackListener);

}
