/*
 * Forwards the data map of a parsed IM-message reply to sendMessageToImResult without checking the
 * response code. Error replies reach the interact too, with whatever data they carry.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

import java.util.Map;

public class SendMessageToImHandle extends BaseHandle<MyInteract, BasePresenter,BaseResponseModel<Map<String,Object>>> {
    public SendMessageToImHandle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(BaseResponseModel<Map<String, Object>> data) {
        getInteract().sendMessageToImResult(data.getData());
    }
}
