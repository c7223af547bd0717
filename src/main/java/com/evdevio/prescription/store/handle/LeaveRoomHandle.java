/*
 * Reports a successful room leave to the screen when an already-parsed response has code 0, and
 * otherwise shows the server's message as a short toast; the payload is not read.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

import java.util.Map;

public class LeaveRoomHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel<Map<String, Object>>> {

    public LeaveRoomHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel<Map<String, Object>> data) {
        if (data.getCode() == 0) {
            getInteract().leaveRoomResult();
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), data.getMsg());
        }
    }
}
