/*
 * One shared ImageEngine, used both by PictureSelector and directly by pages. Each method is a
 * different Glide load setup.
 */
package com.evdevio.prescription.store.widget;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdevio.prescription.store.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Glide 图片加载引擎（PictureSelector 及页面直接使用）
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        // Created lazily on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 外部预览（网络图片）：the app opens no external preview, so this loads like the one above.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // longImageView and callback are ignored.
        loadImage(context, url, imageView);
    }

    /**
     * 相册目录缩略图
     */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // sizeMultiplier 0.5 halves the 180×180 override, so Glide decodes about 90×90 px and
        // centre-crops it. asBitmap shows animated images as a still frame.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().sizeMultiplier(0.5f)
                .placeholder(R.drawable.picture_image_placeholder).into(imageView);
    }

    /**
     * 原图显示（不缩小）
     */
    public void loadFolderOriginalImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // No override or crop is set. asBitmap keeps it to a single still frame, and the
        // placeholder shows while the image loads.
        Glide.with(context).asBitmap().load(url).placeholder(R.drawable.picture_image_placeholder).into(imageView);
    }

    /**
     * 相册列表图片
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Fixed 200×200 decode, centre-cropped. Without asBitmap, animated images can play here,
        // unlike in the folder thumbnails.
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.drawable.picture_image_placeholder).into(imageView);
    }

    /**
     * 同一地址的图片会被覆盖，跳过内存与磁盘缓存
     */
    public void loadImageSkipCache(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // With both caches bypassed, a file replaced at the same URL is always fetched anew, at
        // the cost of a full load each time.
        Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }
}
