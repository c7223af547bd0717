package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;

import java.util.Map;

public class UploadImageBase64Handle extends BaseHandle<MyInteract, BasePresenter, String> {
    public UploadImageBase64Handle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
        Map data = convertObj(s, Map.class);
        if (data != null) {
            // The "key" field is forwarded as the result. A missing key, as in an error body, is
            // forwarded as null.
            Object key = data.get("key");
            getInteract().onUploadImageBase64Result(key == null ? null : key.toString());
        }
    }
}
