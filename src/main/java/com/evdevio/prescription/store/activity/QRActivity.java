/*
 * Full-screen barcode scanner. The camera view is started and set to spot codes in onStart, and
 * decode results come back to this activity as the view's delegate. The first non-empty decode is
 * trimmed and put in the result intent under "barcode" with result code 55, then the activity
 * finishes, so the caller receives one code per launch.
 */
package com.evdevio.prescription.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.evdevio.prescription.store.R;
import com.library.base.BaseActivity;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;

public class QRActivity extends BaseActivity implements QRCodeView.Delegate {

    private ImageButton backBtn;
    private ZBarView mZBarView;

    @Override
    public int initContentView() {
        return R.layout.qr_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // The scanner view is only looked up here, and the camera is opened later in onStart.
        mZBarView = findViewById(R.id.zbarview);
        backBtn = findViewById(R.id.head_back);
        TextView title = findViewById(R.id.head_title);
        title.setText("扫描药品条码");
    }

    @Override
    public void initListener() {
        backBtn.setOnClickListener(v -> finish());
    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onNoDoubleClick(View v) {
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened in onStart and closed in onStop, so it is released whenever the
        // screen is hidden and reopened when the screen returns.
        mZBarView.startCamera();
        mZBarView.changeToScanBarcodeStyle();
        // Every barcode format is accepted, with no extra hints, not just QR codes.
        mZBarView.setType(BarcodeType.ALL, null);
        mZBarView.startSpotAndShowRect();
        mZBarView.setDelegate(this);

    }

    @Override
    protected void onStop() {
        mZBarView.stopCamera();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        mZBarView.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // An empty decode leaves the screen open; a caller must check for result code 55 before
        // reading "barcode".
        if (!StringUtil.isEmpty(result)) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            String barcode = result.trim();
            bundle.putString("barcode", barcode);
            data.putExtras(bundle);
            setResult(55, data);
            finish();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.showToastShort(this, "打开摄像头失败");
    }


    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZBarView.getScanBoxView().getTipText();
        // The tip is shown only when it differs from the default in-frame prompt; the isDark flag
        // itself is not read.
        if (!"将药品条码放入框内，即可自动扫描".equals(tipText)) {
            ToastUtil.showToastShort(this, tipText);
        }


    }


}
