/*
 * Turns a save-record reply string into a Map. It then either forwards the whole map to
 * onSaveRecordResult or shows a toast.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;

import java.util.Map;

public class RecordSaveHandle extends BaseHandle<MyInteract, BasePresenter, String> {
    public RecordSaveHandle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(String s) {
        // Empty input does nothing at all: no callback and no toast.
        if (!StringUtil.isEmpty(s)) {
            Map map = convertObj(s, Map.class);
            if (map != null) {
                Object msg = map.get("msg");
                // A "msg" entry marks the reply as an error here, so its text is toasted and the
                // map is not forwarded. Without it, the whole map goes to the callback, not just a
                // data field.
                if (msg == null) {
                    getInteract().onSaveRecordResult(map);
                } else {
                    ToastUtil.showToastShort(getInteract().bindContext(), msg.toString());
                }
            } else {
                ToastUtil.showToastShort(getInteract().bindContext(), "保存失败");
            }
        }
    }
}
