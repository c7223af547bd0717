/*
 * Full-screen dialog holding one centred ImageView, fed either a bitmap or a URL.
 */
package com.evdevio.prescription.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.library.utils.ImageLoaderUtil;

/**
 * 处方图片查看：a full-screen image, closed by a tap.
 */
public class PrescriptionViewDialog extends Dialog {
    private final ImageView imageView;

    public PrescriptionViewDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image view is the whole content, so a tap anywhere closes the dialog.
        imageView.setOnClickListener(v -> dismiss());
        setContentView(imageView);
    }

    public void createBitmapAndSet(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void createUrlAndSet(String url) {
        // Loading is left to ImageLoaderUtil; the dialog adds no caching or error handling of its
        // own.
        ImageLoaderUtil.loadImageFormUrl(getContext(), url, imageView);
    }
}
