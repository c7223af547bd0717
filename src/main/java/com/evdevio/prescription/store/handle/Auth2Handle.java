/*
 * Receives an already-parsed response whose payload is a string-keyed map, passes that map to the
 * screen's second authorization callback when the code is 0, and shows the server's message for
 * any other code.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

import java.util.Map;

public class Auth2Handle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel<Map<String, Object>>> {

    public Auth2Handle(MyInteract interact, BasePresenter presenter) {
        super(interact, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel<Map<String, Object>> data) {
        if (data.getCode() == 0) {
            getInteract().onAuth2Result(data.getData());
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), data.getMsg());
        }
    }

}
