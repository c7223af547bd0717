/*
 * Fetches a consultation QR code through CommonPresenter, shows it, and lets the user refresh it
 * or save it to the photo album. init() binds the views, creates the presenter with a
 * QRCodeCallBack and requests the code at once. The presenter later calls onBase64Brand with a
 * Base64 image payload, which is decoded into qrCode and displayed. The refresh button spins its
 * icon and asks for a new code, and the callback stops that spin. Saving reads qrCode, so it works
 * only after a payload has decoded.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.evdevio.prescription.store.utils.ImageSaveUtil;
import com.library.base.BaseActivity;
import com.library.utils.ToastUtil;

public class DownloadQRCodeActivity extends BaseActivity {

    /**
     * Holds the last decoded QR bitmap, which is what the save button writes to the album.
     */
    private Bitmap qrCode;
    private CommonPresenter presenter;
    private ImageView qrCodeImageView;
    private ImageView refsImg;
    private Button downloadBtn;
    private LinearLayout refsBtn;

    /**
     * Both buttons are assigned in init(), so this needs onCreateView to have run first or it
     * throws a NullPointerException.
     */
    @Override
    public void initListener() {
        downloadBtn.setOnClickListener(this);
        refsBtn.setOnClickListener(this);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public int initContentView() {
        return R.layout.download_qr_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.download_qr_refurbish_btn:
                // The spin is cleared only in onBase64Brand, so it keeps running until the
                // presenter reports back.
                refsImg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.circle));
                presenter.refurbishQRCode();
                break;
            case R.id.download_qr_save_btn:
                // qrCode stays null until a payload decodes to an image. BitmapFactory returns
                // null for bytes it cannot decode, so that case also ends here.
                if (qrCode != null) {
                    saveImgToSdCard(qrCode);
                }else {
                    ToastUtil.showToastShort(mContext,"暂无图片可保存到相册");
                }
                break;
            default:
                break;
        }
    }

    private void init() {
        TextView headTitle = findView(R.id.head_title);
        ImageButton headBack = findView(R.id.head_back);
        headTitle.setText("下载问诊二维码");
        headBack.setOnClickListener(v -> finish());
        qrCodeImageView = findView(R.id.download_qr_image);
        downloadBtn = findView(R.id.download_qr_save_btn);
        refsImg = findView(R.id.download_qr_refurbish_img);
        refsBtn = findView(R.id.download_qr_refurbish_btn);
        // The presenter takes its Context from the callback's bindContext, and its results come
        // back through onBase64Brand.
        presenter = new CommonPresenter(new QRCodeCallBack());
        presenter.getQRCode();
    }

    /**
     * 保存图片到相册
     */
    private void saveImgToSdCard(Bitmap bitmap) {
        // Saves as JPEG at quality 100. A non-null result counts as success; a null result shows
        // no message.
        if (ImageSaveUtil.saveAlbum(mContext,bitmap,Bitmap.CompressFormat.JPEG,100,false) != null ) {
            ToastUtil.showToastShort(mContext,"图片已保存至相册");
        }
    }

    private class QRCodeCallBack implements MyInteract {
        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public void onBase64Brand(String base64) {
            try {
                if (!TextUtils.isEmpty(base64)) {
                    // A null or empty payload leaves the previous image, qrCode and button
                    // visibility unchanged.
                    refsBtn.setVisibility(View.VISIBLE);
                    // Base64.decode throws IllegalArgumentException on malformed input, and the
                    // catch below absorbs it. In that case the previous qrCode is kept, even
                    // though the refresh button has already been shown.
                    byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                    qrCode = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
                    // Glide draws the bitmap with a RoundedCorners transformation of radius 10.
                    Glide.with(mContext).load(qrCode).apply(options).into(qrCodeImageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs outside the try, so the refresh spin stops on an empty payload, a decode
            // failure or a success alike.
            refsImg.clearAnimation();
        }
    }
}
