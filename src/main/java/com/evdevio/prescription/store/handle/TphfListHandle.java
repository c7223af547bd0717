/*
 * Parses a Tphf list reply into BaseResponseModel<List<TphfModel>> and passes its data to
 * onTphfListReuslt on success. Otherwise it toasts an error, adding the returned code when a
 * response was parsed.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.TphfModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

import java.util.List;

public class TphfListHandle extends BaseHandle<MyInteract, BasePresenter, String> {
    public TphfListHandle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
        if (s != null) {
            // The TypeToken carries the full nested generic type, so the parser can build each
            // list element as a TphfModel.
            BaseResponseModel<List<TphfModel>> response = convertStr(s, new TypeToken<BaseResponseModel<List<TphfModel>>>() {

            });
            if (response.getCode() == BaseConstant.SUCCESS) {
                getInteract().onTphfListReuslt(response.getData());
            } else {
                // The code is appended to the toast text: a reply with code 500 shows a message
                // ending in "code:500".
                ToastUtil.showToastShort(getInteract().bindContext(), "获取调配核发数据错误! code:" + response.getCode());
            }
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), "获取调配核发数据错误!");
        }
    }
}
