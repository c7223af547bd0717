/*
 * Handles three kinds of raw JSON health record replies, chosen by the constructor's tag: "LIST"
 * expects a code and data envelope holding a list, "RECORD" expects an object whose content field
 * holds the list, and any other tag is treated as a save or update reply. Both list shapes end in
 * the same list callback, the last in the save or update callback.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class HealthRecordHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    /**
     * The tag decides in onSuccess how the reply is parsed; the comparison is case-sensitive, and
     * a null tag falls to the save or update branch.
     */
    public HealthRecordHandle(MyInteract myInteract, BasePresenter presenter, String tag) {
        super(myInteract, presenter, tag);
    }


    @Override
    public void onSuccess(String data) {
        try {
            if ("LIST".equals(getTag())) {
                BaseResponseModel<List<HealthRecordModel>> response = convertStr(data, new TypeToken<BaseResponseModel<List<HealthRecordModel>>>() {
                });
                if (response != null) {
                    if (response.getCode() == 0) {
                        getInteract().healthRecordListResult(response.getData());
                    } else {
                        ToastUtil.showToastShort(getInteract().bindContext(), response.getMsg());
                    }
                }
            } else if ("RECORD".equals(getTag())) {
                // The content value is already a decoded object, so it is re-converted with a
                // TypeToken to get HealthRecordModel elements; no code is checked in this branch.
                Map<?, ?> map = convertObj(data, Map.class);
                if (map != null) {
                    List<HealthRecordModel> list = convertObj(map.get("content"), new TypeToken<List<HealthRecordModel>>() {
                    });
                    getInteract().healthRecordListResult(list);
                }
            } else {
                BaseResponseModel response = JsonUtil.string2Obj(data, BaseResponseModel.class);
                if (response != null) {
                    if (response.getCode() == 0) {
                        getInteract().healthRecordSaveOrUpdateResult();
                    } else {
                        ToastUtil.showToastShort(getInteract().bindContext(), response.getMsg());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
