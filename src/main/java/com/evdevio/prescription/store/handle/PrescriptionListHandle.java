/*
 * Converts the payload of an already-parsed prescription list response into PrescriptionModel
 * objects for the screen's list callback when the code equals the success code.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.PrescriptionModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

import java.util.List;

public class PrescriptionListHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel> {

    public PrescriptionListHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel data) {
        super.onSuccess(data);
        try {
            if (data.getCode().equals(BaseConstant.SUCCESS)) {
                // The payload is re-converted with a TypeToken so the list elements are typed; on
                // any other code no callback runs, and exceptions from conversion or the callback
                // are printed and swallowed.
                List<PrescriptionModel> prescriptionModelList = convertObj(data.getData(), new TypeToken<List<PrescriptionModel>>() {
                });
                getInteract().onPrescriptionListSuccess(prescriptionModelList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
