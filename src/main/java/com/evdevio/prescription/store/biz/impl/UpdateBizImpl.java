/*
 * Asks HttpService for app update information. The result, a BaseResponseModel holding an
 * AppUpdateModel, goes to the callback through setSubscriber.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.UpdateBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.library.base.BaseBiz;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;
import com.library.model.AppUpdateModel;

public class UpdateBizImpl extends BaseBiz<BaseResponseModel<AppUpdateModel>> implements UpdateBiz {

    private final HttpService service;

    public UpdateBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void update(IBaseResultCallBackListener<BaseResponseModel<AppUpdateModel>> callBack) {
        // The argument 0 is fixed here, and callers of update cannot supply a different value.
        setSubscriber(service.update(0), createSubscriber(callBack));
    }
}
