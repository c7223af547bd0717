/*
 * Parses the raw JSON reply for a single drug into a typed response and passes its DrugModel to
 * the screen when the code matches the success code.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DrugModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

public class DrugHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public DrugHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        if (data != null) {
            try {
                BaseResponseModel<DrugModel> response = convertStr(data, new TypeToken<BaseResponseModel<DrugModel>>() {
                });
                if (response.getCode() == BaseConstant.SUCCESS) {
                    getInteract().onDrugResult(response.getData());
                }
            } catch (Exception e) {
                // A null reply and any exception during parsing or the callback both show the same
                // failure toast, while a parsed reply with another code is dropped without a
                // message.
                ToastUtil.showToastShort(getInteract().bindContext(), "获取药品数据失败");
            }
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), "获取药品数据失败");
        }
    }
}
