/*
 * Turns view requests into CommonBiz calls for dictionary data, QR codes, company info and image
 * uploads. Where a method needs inputs, it reads them from the MyInteract view at call time. It
 * then starts the biz call with a new handler built from the interact and this presenter. getBiz
 * builds a fresh CommonBizImpl on every call, so nothing is cached between requests.
 */
package com.evdevio.prescription.store.presenter;

import com.evdevio.prescription.store.biz.CommonBiz;
import com.evdevio.prescription.store.biz.impl.CommonBizImpl;
import com.evdevio.prescription.store.handle.CompanyHandle;
import com.evdevio.prescription.store.handle.DictHandle;
import com.evdevio.prescription.store.handle.QRCodeHandle;
import com.evdevio.prescription.store.handle.UploadHandle;
import com.evdevio.prescription.store.handle.UploadImageBase64Handle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class CommonPresenter extends BasePresenter<MyInteract, CommonBiz> {

    public CommonPresenter(MyInteract interact) {
        super(interact);
    }

    @Override
    public CommonBiz getBiz() {
        // Returns a new instance per call; this presenter keeps no biz field.
        return new CommonBizImpl();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Runs without showLoading, unlike the QR and upload calls; the dictionary number is read from
     * the interact.
     */
    public void getDictByNo() {
        getBiz().getDict(getInteract().getDictNo(), new DictHandle(getInteract(), this));
    }

    public void getQRCode() {
        showLoading();
        getBiz().getQRCode(new QRCodeHandle(getInteract(), this));
    }

    /**
     * Shares QRCodeHandle with getQRCode, so a fetch and a refresh report through the same handler
     * type.
     */
    public void refurbishQRCode() {
        showLoading();
        getBiz().refurbishQRCode(new QRCodeHandle(getInteract(), this));
    }


    /**
     * Takes companyId as an argument rather than from the interact, and shows no loading first.
     */
    public void getCompanyInfo(Long companyId) {
        getBiz().getCompanyInfo(companyId, new CompanyHandle(getInteract(), this));
    }

    /**
     * img is passed to UploadHandle unchanged; this presenter never reads it.
     */
    public void uploadLocalImage(String filePath, boolean img) {
        showLoading();
        getBiz().uploadLocalImage(filePath, new UploadHandle(getInteract(), this, img));
    }

    public void uploadImageBase64() {
        showLoading();
        // The Base64 upload parameters are built by the interact at call time, not passed in.
        getBiz().uploadImageBase64(getInteract().onUploadImageBase64Params(), new UploadImageBase64Handle(getInteract(), this));
    }
}
