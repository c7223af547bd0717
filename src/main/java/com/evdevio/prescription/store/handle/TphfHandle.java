/*
 * Parses a Tphf reply and signals onTphfResult on the success code. A non-success code and a null
 * body both show the same error toast.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

public class TphfHandle extends BaseHandle<MyInteract, BasePresenter, String> {
    public TphfHandle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
        if (s != null) {
            // The anonymous TypeToken subclass keeps the generic type BaseResponseModel<Object> at
            // runtime so the parser can build it. The data part is never read here, only the code.
            BaseResponseModel response = convertStr(s, new TypeToken<BaseResponseModel<Object>>() {

            });
            if (response.getCode() == BaseConstant.SUCCESS) {
                getInteract().onTphfResult();
            } else {
                ToastUtil.showToastShort(getInteract().bindContext(), "操作错误!");
            }
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), "操作错误!");
        }
    }
}
