/*
 * Captures a handwritten signature on a drawing board, encodes it as a Base64 PNG, uploads it
 * through CommonPresenter and hands the returned image URL back to the caller. init points the
 * global BaseConstant.BASE_REQUEST_URL at an upload host and onBackPressed sets it back to
 * Constant.BASE_RUL. The back key, the sign_back button and a successful upload all leave through
 * onBackPressed, so the URL is restored on those exits. The upload callback reads fileName and
 * base64 from the activity fields that init and the save button fill in.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.library.base.BaseActivity;
import com.library.base.BaseConstant;
import com.library.utils.Sha256Util;
import com.library.utils.ToastUtil;
import com.library.view.DrawingBoardView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SignActivity extends BaseActivity {

    private CommonPresenter presenter;

    private DrawingBoardView drawingBoardView;
    private String fileName;
    private String signUrl;
    private String base64;

    @Override
    public int initContentView() {
        return R.layout.sign_layout_l;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onBackPressed() {
        // Restores the main request host switched in init so requests made after this screen
        // closes go to the usual server.
        BaseConstant.BASE_REQUEST_URL = Constant.BASE_RUL;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", signUrl);
        intent.putExtras(bundle);
        // signUrl stays null unless an upload returned a non-empty URL, so the caller gets result
        // code 567 with a null "url" when the user backs out without uploading.
        setResult(567, intent);
        finish();
    }

    private void init() {
        // A test build uploads to the test upload host; otherwise the host comes from the system
        // property "store.storage.url", with a built-in default when it is unset.
        if (Objects.equals(Constant.BASE_RUL, Constant.TEST_URL)) {
            BaseConstant.BASE_REQUEST_URL = Constant.TEST_UPLOAD_URL;
        } else {
            BaseConstant.BASE_REQUEST_URL = System.getProperty("store.storage.url", "https://storage.example/");
        }
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            String orderNum = bundle.getString("name");
            // Appending the current millis gives each opening of the screen a different name. A
            // missing "name" extra is formatted as the text "null". If there are no extras at all,
            // fileName stays null.
            String content = String.format("%s%s", orderNum, System.currentTimeMillis());
            fileName = Sha256Util.getSha256(content) + ".png";
            // Falls back to the unhashed order name plus time when the hash comes back empty.
            if (TextUtils.isEmpty(fileName)) {
                fileName = content + ".png";
            }
        }

        presenter = new CommonPresenter(new UploadImageBase64CallBack());

        findView(R.id.sign_back).setOnClickListener(v -> onBackPressed());
        drawingBoardView = findView(R.id.sign_board);

        Button resetBtn = findView(R.id.sign_reset_btn);
        Button saveBtn = findView(R.id.sign_save_btn);

        resetBtn.setOnClickListener(v -> drawingBoardView.clearPanel());

        saveBtn.setOnClickListener(v -> {
            // An untouched board shows a prompt to write a signature and sends nothing.
            boolean isEmpty = drawingBoardView.isBitmapContentEmpty();
            if (isEmpty) {
                ToastUtil.showToastShort(mContext, "请书写签名");
            } else {
                Bitmap clipBitmap = drawingBoardView.getPanelBitmap();
                base64 = bitmapToBase64(clipBitmap);
                if (TextUtils.isEmpty(base64)) {
                    ToastUtil.showToastShort(mContext, "签名上传失败");
                } else {
                    // The upload parameters come from onUploadImageBase64Params, which reads the
                    // fileName and base64 set above.
                    presenter.uploadImageBase64();
                }
            }
        });
    }

    /*
     * bitmap转base64
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            byte[] bitmapBytes = baos.toByteArray();

            baos.flush();

            // NO_WRAP keeps the Base64 text on one line without newline breaks. If an IOException
            // is thrown, result stays null and the save handler shows the failure toast.
            result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }

    private class UploadImageBase64CallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> onUploadImageBase64Params() {
            Map<String, Object> params = new HashMap<>();
            params.put("fileName", fileName);
            params.put("imgBase64", base64);
            return params;
        }

        @Override
        public void onUploadImageBase64Result(String imgUrl) {
            // An empty URL leaves the screen open so the user can save again. A non-empty one is
            // stored and the screen returns it.
            if (!TextUtils.isEmpty(imgUrl)) {
                signUrl = imgUrl;
                onBackPressed();
            }
        }
    }
}
