/*
 * Handles login and password reset. Each method shows loading, reads its parameters from the
 * interact, and calls a new LoginBizImpl with a handler built from the interact and this
 * presenter. The lifecycle overrides do nothing beyond the base class.
 */
package com.evdevio.prescription.store.presenter;

import android.app.Dialog;

import com.evdevio.prescription.store.biz.LoginBiz;
import com.evdevio.prescription.store.biz.impl.LoginBizImpl;
import com.evdevio.prescription.store.handle.LoginHandle;
import com.evdevio.prescription.store.handle.ResetPwdHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class LoginPresenter extends BasePresenter<MyInteract, LoginBiz> {
    public LoginPresenter(MyInteract interact) {
        super(interact);
    }

    /**
     * Optional form that forwards a Dialog class to BasePresenter as given.
     */
    public LoginPresenter(MyInteract interact, Class<? extends Dialog> clazz) {
        super(interact, clazz);
    }

    @Override
    public LoginBiz getBiz() {
        // Builds a new biz on each call, so login and reset never share biz state.
        return new LoginBizImpl();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    public void login() {
        showLoading();
        getBiz().login(getInteract().getLoginParams(), new LoginHandle(getInteract(), this));
    }

    public void resetPwd() {
        showLoading();
        // Reset parameters come from a separate interact method, and ResetPwdHandle takes the
        // result instead of LoginHandle.
        getBiz().resetPwd(getInteract().getResetPwdParams(), new ResetPwdHandle(getInteract(), this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
