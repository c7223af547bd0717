/*
 * Turns the raw JSON reply to a drug-application schedule query into a list of DrugScheduleModel
 * and hands it to the screen, or toasts the server's message when the reply code is not the
 * success code.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DrugScheduleModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.ToastUtil;

import java.util.List;

public class ApplyDrugScheduleHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public ApplyDrugScheduleHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        super.onSuccess(data);
        // The anonymous TypeToken keeps the nested generic type, so each list element is built as
        // a DrugScheduleModel rather than a generic map.
        BaseResponseModel<List<DrugScheduleModel>> models = convertStr(data, new TypeToken<BaseResponseModel<List<DrugScheduleModel>>>() {
        });
        if (models.getCode() == BaseConstant.SUCCESS) {
            try {
                getInteract().onApplyDrugScheduleResult(models.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToastShort(getInteract().bindContext(), models.getMsg());
        }
    }
}
