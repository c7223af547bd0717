/*
 * Turns the payload of an already-parsed response into a PrescriptionCountModel and passes it to
 * the screen's count callback when the code is the success code.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.PrescriptionCountModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.JsonUtil;

public class PrescriptionCountHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel> {

    public PrescriptionCountHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel data) {
        super.onSuccess(data);
        try {
            if (data.getCode() == BaseConstant.SUCCESS) {
                // The payload is serialised back to a JSON string and parsed again as the model
                // class, which rebuilds the loosely typed payload as typed fields; a null result
                // skips the callback.
                PrescriptionCountModel prescriptionCountModel = JsonUtil.string2Obj(JsonUtil.object2String(data.getData()), PrescriptionCountModel.class);
                if (prescriptionCountModel != null) {
                    getInteract().onPrescriptionCount(prescriptionCountModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
