/*
 * Reads an upload reply as a list of maps and passes the "url" of its first entry to
 * onUploadResult. The img flag fixed at construction goes along with it, so the callback gets that
 * flag back.
 */
package com.evdevio.prescription.store.handle;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;

import java.util.List;
import java.util.Map;

public class UploadHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    private final boolean img;

    /**
     * img is unboxed into the final field, so passing a null Boolean throws NullPointerException
     * here.
     */
    public UploadHandle(MyInteract interact, BasePresenter basePresenter, Boolean img) {
        super(interact, basePresenter);
        this.img = img;
    }

    @Override
    public void onSuccess(String s) {
        try {
            BaseResponseModel<List<Map<String, Object>>> response = convertStr(s, new TypeToken<BaseResponseModel<List<Map<String, Object>>>>() {
            });
            if (response != null) {
                List<Map<String, Object>> list = response.getData();
                if (list != null) {
                    // Only the first entry is used. An empty list or a url that is not a String
                    // throws, the catch below swallows it, and no callback happens.
                    String url = (String) list.get(0).get("url");
                    getInteract().onUploadResult(url, img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
