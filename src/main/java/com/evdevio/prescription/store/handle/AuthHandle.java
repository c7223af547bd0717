/*
 * Routes an already-parsed authorization response: on the success code the payload map goes to the
 * screen's authorization callback, otherwise the server's message is toasted.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

import java.util.Map;

public class AuthHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel<Map<String, Object>>> {

    public AuthHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel<Map<String, Object>> data) {
        super.onSuccess(data);
        if (data.getCode().equals(BaseConstant.SUCCESS)) {
            try {
                // An exception thrown by the callback is printed and not rethrown.
                getInteract().onAuthResult(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), data.getMsg());
            // Only the failure branch closes the presenter's loading indicator; on success it is
            // not closed here.
            getPresenter().closeLoading();
        }
    }
}
