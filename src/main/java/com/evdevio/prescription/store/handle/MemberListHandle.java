/*
 * Parses the raw JSON member list reply into a NewResponseModel and, on the success code, converts
 * its data.records into MemberModel objects for the screen.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.MemberModel;
import com.evdevio.prescription.store.model.NewResponseModel;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;

import java.util.List;

public class MemberListHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public MemberListHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        NewResponseModel newResponseModel = convertObj(data, NewResponseModel.class);
        if (newResponseModel.code == BaseConstant.SUCCESS) {
            // The records are re-converted with a TypeToken to type the elements; nothing is
            // caught here, so a null model or null data field throws to the caller.
            List<MemberModel> memberList = convertObj(newResponseModel.data.records, new TypeToken<List<MemberModel>>() {
            });
            getInteract().onMemberListResult(memberList);
        }

    }
}
