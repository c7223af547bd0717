/*
 * Contract for fetching the staff list from a parameter map, with the response passed to the
 * callback.
 */
package com.evdevio.prescription.store.biz;

import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public interface PharmacistBiz {
    //获取人员列表
    void pharmacistList(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel> callBackListener);
}
