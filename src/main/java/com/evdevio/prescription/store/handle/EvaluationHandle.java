/*
 * Tells the screen an evaluation succeeded when an already-parsed response carries the success
 * code; any other code is ignored with no message, and the payload is never read.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

public class EvaluationHandle extends BaseHandle<MyInteract, BasePresenter, BaseResponseModel> {

    public EvaluationHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(BaseResponseModel data) {
        if (data.getCode().equals(BaseConstant.SUCCESS)) {
            getInteract().onEvaluationResult();
        }
    }
}
