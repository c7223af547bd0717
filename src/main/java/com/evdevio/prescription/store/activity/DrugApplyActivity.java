/*
 * Form for requesting a new drug: five text fields and two photos. A photo tap opens
 * PictureSelector for one image, keeps its local path and starts an upload through
 * uploadPresenter. DrugApplyCallBack.onUploadResult then stores the returned URL and only at that
 * point shows the photo. Submit checks the fields and the first photo, then calls
 * presenter.applyDrug. The callback offers the form data through getApplyDrugParams and closes the
 * page in onApplyDrugResult.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.widget.GlideEngine;
import com.library.base.BaseActivity;
import com.library.utils.SoftKeyboardUtil;
import com.library.utils.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请药品：the store asks for a drug that is not in the list yet, with two photos of it.
 */
public class DrugApplyActivity extends BaseActivity {

    private EditText name, factory, spec, unit, approvalNumber;
    private View imgLayout, img2Layout, submitBtn;
    private ImageView img, img2;

    private CommonPresenter uploadPresenter;
    private PreFillPresenter presenter;

    // Local paths of the photos being uploaded, and their URLs once uploaded.
    private String imgLocalPath, img2LocalPath, imgUrl, img2Url;

    @Override
    public int initContentView() {
        return R.layout.drug_apply_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        TextView title = findView(R.id.head_title);
        title.setText("申请药品");
        findView(R.id.head_back).setOnClickListener(v -> finish());

        name = findView(R.id.drug_apply_name);
        factory = findView(R.id.drug_apply_factory);
        spec = findView(R.id.drug_apply_spec);
        unit = findView(R.id.drug_apply_unit);
        approvalNumber = findView(R.id.drug_apply_number);
        imgLayout = findView(R.id.drug_apply_img_layout);
        img2Layout = findView(R.id.drug_apply_img2_layout);
        img = findView(R.id.drug_apply_img);
        img2 = findView(R.id.drug_apply_img2);
        submitBtn = findView(R.id.drug_apply_submit);

        // One callback object serves both presenters, so upload results and the apply request read
        // and write the same activity fields.
        DrugApplyCallBack callBack = new DrugApplyCallBack();
        uploadPresenter = new CommonPresenter(callBack);
        presenter = new PreFillPresenter(callBack);
    }

    @Override
    public void initListener() {
        // The activity itself is the listener, so these clicks pass BaseActivity.onClick's
        // throttle before reaching onNoDoubleClick.
        imgLayout.setOnClickListener(this);
        img2Layout.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNoDoubleClick(View v) {
        SoftKeyboardUtil.hideSystemSoftKeyboard(this);
        switch (v.getId()) {
            case R.id.drug_apply_img_layout:
                showAlbum(true);
                break;
            case R.id.drug_apply_img2_layout:
                showAlbum(false);
                break;
            case R.id.drug_apply_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadPresenter.onDestroy();
        presenter.onDestroy();
    }

    private void submit() {
        // Order matters: the first empty field in this array order is reported and nothing after
        // it is checked. For example, a filled name with a blank factory shows factory's hint.
        // trim makes whitespace-only input count as empty.
        EditText[] fields = {name, factory, spec, unit, approvalNumber};
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                // The field's hint doubles as the error text, so changing a hint in the layout
                // changes this message.
                ToastUtil.showToastShort(this, field.getHint().toString());
                return;
            }
        }
        // Only the first photo is required here; img2Url is sent as null when no second photo was
        // uploaded.
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtil.showToastShort(this, "请上传药品图片");
            return;
        }
        // The call takes no arguments; the form data is offered through the shared callback's
        // getApplyDrugParams.
        presenter.applyDrug();
    }

    /**
     * 选择一张图片并上传；first tells which of the two photos it is, and comes back with the
     * upload result.
     */
    private void showAlbum(boolean first) {
        // Single-image selection with the camera allowed and compression on, so each pick yields
        // one compressed file.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .compress(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // maxSelectNum(1) keeps the list to at most one entry; an empty list
                        // uploads nothing.
                        for (LocalMedia media : result) {
                            //noinspection deprecation
                            String path = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ? media.getAndroidQToPath() : media.getCompressPath();
                            if (first) {
                                imgLocalPath = path;
                            } else {
                                img2LocalPath = path;
                            }
                            // first travels with the path; onUploadResult gets a first flag that
                            // picks which URL field and which ImageView to fill.
                            uploadPresenter.uploadLocalImage(path, first);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private class DrugApplyCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public void onUploadResult(String path, boolean first) {
            // The photo appears only after its upload reports back. It is drawn from the stored
            // local path, not the returned URL, and a repeated pick simply overwrites that slot.
            if (first) {
                imgUrl = path;
                GlideEngine.createGlideEngine().loadFolderOriginalImage(mContext, imgLocalPath, img);
            } else {
                img2Url = path;
                GlideEngine.createGlideEngine().loadFolderOriginalImage(mContext, img2LocalPath, img2);
            }
            ToastUtil.showToastShort(mContext, "图片上传成功");
        }

        @Override
        public Map<String, Object> getApplyDrugParams() {
            Map<String, Object> params = new HashMap<>();
            // Values are trimmed the same way submit validated them.
            params.put("name", name.getText().toString().trim());
            params.put("factory", factory.getText().toString().trim());
            params.put("spec", spec.getText().toString().trim());
            params.put("unit", unit.getText().toString().trim());
            params.put("approvalNumber", approvalNumber.getText().toString().trim());
            params.put("img", imgUrl);
            params.put("img2", img2Url);
            return params;
        }

        @Override
        public void onApplyDrugResult() {
            // Success just closes the page; no result is passed back to the opening screen.
            finish();
        }
    }
}
