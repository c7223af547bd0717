/*
 * Contract for prescription record queries. The general and 中药 lists take filter maps, while the
 * count needs no parameters; all three report a BaseResponseModel through the callback.
 */
package com.evdevio.prescription.store.biz;

import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public interface PrescriptionBiz {
    //处方记录
    void prescriptionList(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel> callBackListener);
    //中药处方记录
    void zyPrescriptionList(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel> callBackListener);
    //获取处方数量
    void prescriptionCount(IBaseResultCallBackListener<BaseResponseModel> callBackListener);
}
