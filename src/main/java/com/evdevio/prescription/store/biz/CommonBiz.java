/*
 * Declares shared calls for company info, fetching and refreshing a QR code, uploading an image
 * from Base64 parameters or a local file path, and dictionary lookup by type. Each call returns
 * its result as a String through the supplied callback.
 */
package com.evdevio.prescription.store.biz;

import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

public interface CommonBiz {
    //公司信息
    void getCompanyInfo(Long companyId, IBaseResultCallBackListener<String> callBackListener);

    //获取二维码
    void getQRCode(IBaseResultCallBackListener<String> callBackListener);

    //刷新二维码
    void refurbishQRCode(IBaseResultCallBackListener<String> callBackListener);

    //上传图片
    void uploadImageBase64(Map<String, Object> params, IBaseResultCallBackListener<String> callBackListener);

    //上传本地图片
    void uploadLocalImage(String filePath, IBaseResultCallBackListener<String> callBackListener);

    //数据字典
    void getDict(String dictType, IBaseResultCallBackListener<String> callBackListener);
}
