/*
 * Parses a raw JSON reply that is a bare array of objects, not a code and message envelope, into a
 * list of maps for the screen's dictionary callback.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class DictHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public DictHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        if (data != null) {
            try {
                List<Map<String, Object>> response = convertStr(data, new TypeToken<List<Map<String, Object>>>() {
                });
                getInteract().onDictResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null reply shows the failure toast, while a parse exception is only printed, so
            // the user sees nothing in that case.
            ToastUtil.showToastShort(getInteract().bindContext(), "获取数据失败");
        }
    }
}
