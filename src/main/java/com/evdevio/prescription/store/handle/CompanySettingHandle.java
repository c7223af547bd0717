/*
 * Parses the raw JSON company settings reply into a map for the screen's settings callback.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.utils.StringUtil;

import java.util.Map;

public class CompanySettingHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public CompanySettingHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        super.onSuccess(data);
        if (!StringUtil.isEmpty(data)) {
            try {
                Map<String, Object> response = convertObj(data, Map.class);
                getInteract().onCompanySettingResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty or null reply is reported as a null map, so the callback must accept null;
            // a parse failure, by contrast, only prints the error and never calls back.
            getInteract().onCompanySettingResult(null);
        }
    }
}
