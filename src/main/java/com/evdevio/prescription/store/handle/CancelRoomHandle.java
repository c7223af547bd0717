/*
 * Passes the payload map of a room-cancellation response straight to the screen's callback without
 * checking the response code, printing and swallowing any exception that reading the payload or
 * the callback throws.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

import java.util.Map;

public class CancelRoomHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel<Map<String, Object>>> {

    public CancelRoomHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel<Map<String, Object>> data) {
        try {
            getInteract().onCancelRoomResult(data.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
