/*
 * Parses a raw JSON reply into a BaseResponseModel. When its code equals the success constant, it
 * takes the "base64Brand" entry from the data map and hands that string to onBase64Brand.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

import java.util.Map;

public class QRCodeHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public QRCodeHandle(MyInteract interact, BasePresenter basePresenter) {
        super(interact, basePresenter);
    }

    @Override
    public void onSuccess(String s) {
        super.onSuccess(s);
        BaseResponseModel respone = this.convertObj(s, BaseResponseModel.class);
        if (respone != null && respone.getCode().equals(BaseConstant.SUCCESS)){
            try {
                // The data must be a Map that holds a non-null "base64Brand". Any other data
                // shape, or a missing entry, throws, and the catch below only prints the trace.
                getInteract().onBase64Brand(((Map) respone.getData()).get("base64Brand").toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
