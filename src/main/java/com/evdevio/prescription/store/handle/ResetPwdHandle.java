/*
 * Reacts to a password-reset reply that has already been parsed. A success code triggers
 * onResetPwdResult, and any other code shows a fixed failure toast.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

public class ResetPwdHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel> {
    public ResetPwdHandle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(BaseResponseModel o) {
        super.onSuccess(o);
        if (o.getCode() == BaseConstant.SUCCESS) {
            getInteract().onResetPwdResult();
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), "密码修改失败");
        }
    }
}
