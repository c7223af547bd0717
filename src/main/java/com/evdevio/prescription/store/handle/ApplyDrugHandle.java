/*
 * Handles the raw JSON reply to a drug application by telling the screen it finished and toasting
 * the server's message.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;

public class ApplyDrugHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public ApplyDrugHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        // Any reply that parses, whatever its code, leads to the callback and the toast; a null
        // parse result skips both.
        BaseResponseModel drugResponse = JsonUtil.string2Obj(data, BaseResponseModel.class);
        if (drugResponse != null) {
            try {
                // The callback runs before the toast, and an exception from either is printed and
                // swallowed.
                getInteract().onApplyDrugResult();
                ToastUtil.showToastShort(getInteract().bindContext(), drugResponse.getMsg());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
