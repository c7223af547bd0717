/*
 * Finishes a login from an already-parsed response: on the success code the payload becomes a
 * UserModel, which is cached, supplies the request token and is passed to the screen.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.UserModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;

public class LoginHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel> {

    public LoginHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel data) {
        super.onSuccess(data);
        try {
            if (data.getCode().equals(BaseConstant.SUCCESS)) {
                UserModel response = convertObj(data.getData(), new TypeToken<UserModel>() {
                });
                //缓存用户信息
                CacheUtil.putSp(getInteract().bindContext(), Constant.KEY_USER, JsonUtil.object2String(response));
                // The token becomes a bearer value in a shared static field before the screen's
                // callback runs; a null token throws here after caching and is caught below, so
                // the login is not reported.
                BaseConstant.AUTH_TOKEN_VALUE = "Bearer ".concat(response.getToken());
                getInteract().onLoginSuccess(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
