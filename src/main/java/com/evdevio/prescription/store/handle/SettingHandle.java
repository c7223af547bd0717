/*
 * Converts the raw company-setting reply into an untyped Map and passes it to
 * onCompanySettingResult with no code check; a null body is ignored.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;

import java.util.Map;

public class SettingHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public SettingHandle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(String s) {
        if (s != null) {
            // Failures in the conversion and exceptions thrown by the callback itself are both
            // caught here and only printed.
            try {
                Map data = convertObj(s, Map.class);
                getInteract().onCompanySettingResult(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
