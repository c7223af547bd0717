/*
 * Sends general requests to HttpService: a dictionary lookup by type, fetching and refreshing a QR
 * code, uploading an image as Base64 or from a local file, and company info. Each method pairs one
 * service call with a subscriber built from the caller's callback through setSubscriber, and
 * returns nothing. Results reach the caller only through that callback, typed as String by the
 * BaseBiz argument.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.CommonBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.library.base.BaseBiz;
import com.library.base.IBaseResultCallBackListener;

import java.io.File;
import java.util.Map;

import okhttp3.MultipartBody;

public class CommonBizImpl extends BaseBiz<String> implements CommonBiz {

    /**
     * Created once in the constructor and shared by every request this instance makes.
     */
    private final HttpService service;

    public CommonBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void getDict(String type, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.dict(type), createSubscriber(callBack));
    }

    @Override
    public void getQRCode(IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.getQRCode(), createSubscriber(callBack));
    }

    @Override
    public void refurbishQRCode(IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.refurbishQR(), createSubscriber(callBack));
    }

    @Override
    public void uploadImageBase64(Map<String, Object> map, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.uploadBase64Image(map), createSubscriber(callBack));
    }

    @Override
    public void uploadLocalImage(String path, IBaseResultCallBackListener<String> callBack) {
        // new File(path) does not check that the path exists. For "/sdcard/a.jpg", the part is
        // named "file" and its file name is "a.jpg".
        File file = new File(path);
        MultipartBody.Part part = getHttp().createMultipartBody("file", file.getName(), file);
        setSubscriber(service.upload(part), createSubscriber(callBack));
    }

    @Override
    public void getCompanyInfo(Long companyId, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.companyInfo(companyId), createSubscriber(callBack));
    }
}
