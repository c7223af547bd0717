/*
 * Contract for login and password reset. Both take String-only parameter maps and report a
 * BaseResponseModel through the callback.
 */
package com.evdevio.prescription.store.biz;

import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public interface LoginBiz {
    //登录
    void login(Map<String, String> params, IBaseResultCallBackListener<BaseResponseModel> callBackListener);
    //重置密码
    void resetPwd(Map<String, String> params, IBaseResultCallBackListener<BaseResponseModel> callBackListener);
}
