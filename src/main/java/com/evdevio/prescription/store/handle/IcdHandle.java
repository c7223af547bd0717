/*
 * Parses the raw JSON disease code reply into a list of IcdModel and passes it to the screen's ICD
 * callback.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.IcdModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

import java.util.List;

public class IcdHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public IcdHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        BaseResponseModel<List<IcdModel>> models = convertStr(data, new TypeToken<BaseResponseModel<List<IcdModel>>>() {
        });
        // A null parse result or a non-success code is dropped silently, and no exception is
        // caught here, so a callback failure reaches the caller.
        if (models != null && models.getCode() == BaseConstant.SUCCESS) {
            getInteract().onDiseaseICDResult(models.getData());
        }
    }
}
