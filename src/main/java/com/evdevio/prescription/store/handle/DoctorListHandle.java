/*
 * Converts the payload of an already-parsed doctor list response into DoctorModel objects and
 * hands them to the screen when the code equals the success code.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DoctorModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

import java.util.List;

public class DoctorListHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel> {

    public DoctorListHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel data) {
        super.onSuccess(data);
        try {
            if (data.getCode().equals(BaseConstant.SUCCESS)) {
                // The loosely typed payload is re-converted with a TypeToken to type the list
                // elements; a non-success code reports nothing, and any exception is printed.
                List<DoctorModel> response = convertObj(data.getData(), new TypeToken<List<DoctorModel>>() {
                });
                getInteract().onDoctorListDataSuccess(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
