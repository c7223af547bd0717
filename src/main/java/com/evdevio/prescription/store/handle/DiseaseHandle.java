/*
 * Reads the raw JSON disease reply with org.json: a code of 0 sends the data array, converted to
 * DiseaseModel objects, to the screen, and any other code toasts the reply's msg field.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DiseaseModel;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public DiseaseHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        super.onSuccess(data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.getInt("code");
            if(code == 0 ){
                // The array is turned back into a string so JsonUtil can rebuild it with a
                // TypeToken that keeps the DiseaseModel element type.
                List<DiseaseModel> diseaseModelList = JsonUtil.formJson(jsonObject.getJSONArray("data").toString(),new TypeToken<List<DiseaseModel>>(){});
                getInteract().onDiseaseResult(diseaseModelList);
            }else {
                String msg = jsonObject.getString("msg");
                ToastUtil.showToastShort(getInteract().bindContext(),msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToastShort(getInteract().bindContext(),"数据解析异常");
        }
    }
}
