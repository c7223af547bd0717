/*
 * Handles login and password reset. Each serializes the caller's string map to JSON with JsonUtil
 * and passes that string, not the map, to HttpService. Both calls report back through the callback
 * as a BaseResponseModel.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.LoginBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.library.base.BaseBiz;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;
import com.library.utils.JsonUtil;

import java.util.Map;

public class LoginBizImpl extends BaseBiz<BaseResponseModel> implements LoginBiz {

    private final HttpService service;

    public LoginBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void login(Map<String, String> map, IBaseResultCallBackListener<BaseResponseModel> callBack) {
        // The whole map becomes one String here, unlike the map-taking calls elsewhere, so
        // service.login receives a single String argument.
        String json = JsonUtil.object2String(map);
        setSubscriber(service.login(json), createSubscriber(callBack));
    }

    @Override
    public void resetPwd(Map<String, String> map, IBaseResultCallBackListener<BaseResponseModel> callBack) {
        String json = JsonUtil.object2String(map);
        setSubscriber(service.resetPwd(json), createSubscriber(callBack));
    }
}
