/*
 * Contract for the app update check, which reports an AppUpdateModel wrapped in BaseResponseModel
 * through the callback.
 */
package com.evdevio.prescription.store.biz;

import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;
import com.library.model.AppUpdateModel;

public interface UpdateBiz {
    //升级
    void update(IBaseResultCallBackListener<BaseResponseModel<AppUpdateModel>> callBackListener);
}
