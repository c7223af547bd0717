/*
 * Thin static wrappers that start Glide loads into an ImageView from a URL string, a Uri, a local
 * file path, a GIF URL or a local video file. Each builds a request from Glide.with(context),
 * optionally adds a placeholder, an error drawable, a fixed size or a thumbnail, and hands it to
 * into(), which loads asynchronously. Overloads that take an extra leading int forward to the
 * sibling overload that lacks it.
 */
package com.library.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 图片加载工具(加载失败默认不处理)
 */
public class ImageLoaderUtil {

    // 从网络加载图片 ---------------------------------------------------------------------------------------------------------------
    public static void loadImageFormUrl(Context context, String url, ImageView imageView) {
        // centerInside scales the image down to fit within the view while keeping its aspect
        // ratio, in place of the transform Glide would pick from the view's scaleType.
        Glide.with(context).load(url).centerInside().into(imageView);
    }

    public static void loadImageFormUrl(Context context, String url, ImageView imageView, int defResource) {
        // With no transform given, Glide derives one from the ImageView's own scaleType.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageFormUrlBySize(Context context, String url, ImageView imageView, int width, int height) {
        // override fixes the decoded size in pixels, e.g. 200 by 200, instead of measuring the
        // view first.
        Glide.with(context).load(url).override(width, height).into(imageView);
    }

    public static void loadImageFormUrlBySize(Context context, String url, ImageView imageView, int defResource, int width, int height) {
        // Forwards to the five-argument size overload.
        loadImageFormUrlBySize(context, url, imageView, width, height);
    }

    public static void loadImageFormUrl(Context context, String url, ImageView imageView, int width, int height, int placeholdResource, int errorResource) {
        // The placeholder shows while loading, and the error drawable replaces it if the load
        // fails.
        Glide.with(context).load(url).placeholder(placeholdResource).error(errorResource).override(width, height).into(imageView);
    }

    public static void loadImageFormUrl(Context context, String url, ImageView imageView, int defResource, int width, int height, int placeholdResource, int errorResource) {
        // Forwards to the seven-argument overload with placeholder, error and size.
        loadImageFormUrl(context, url, imageView, width, height, placeholdResource, errorResource);
    }

    public static void loadImageFormUrl(Context context, String url, ImageView imageView, int placeholdResource, int errorResource) {
        Glide.with(context).load(url).placeholder(placeholdResource).error(errorResource).into(imageView);
    }

    public static void loadImageFormUrl(Context context, String url, ImageView imageView, int defResource, int placeholdResource, int errorResource) {
        loadImageFormUrl(context, url, imageView, placeholdResource, errorResource);
    }

    public static void loadImageFormUrl(Context context, String url, ImageView imageView, float thumbnail, int placeholdResource, int errorResource) {
        // thumbnail loads a reduced copy first, e.g. 0.1f against a 1000 by 800 target decodes a
        // 100 by 80 preview that is shown until the full image arrives.
        Glide.with(context).load(url).thumbnail(thumbnail).placeholder(placeholdResource).error(errorResource).into(imageView);
    }

    public static void loadImageFormUrl(Context context, String url, ImageView imageView, int defResource, float thumbnail, int placeholdResource, int errorResource) {
        // Forwards to the overload taking a float thumbnail factor.
        loadImageFormUrl(context, url, imageView, thumbnail, placeholdResource, errorResource);
    }
    // 从网络加载图片 ---------------------------------------------------------------------------------------------------------------

    // 从URI加载图片 ---------------------------------------------------------------------------------------------------------------
    public static void loadImageFormUri(Context context, Uri uri, ImageView imageView) {
        // Glide resolves the Uri through its loaders for its scheme, such as content or file.
        Glide.with(context).load(uri).into(imageView);
    }

    public static void loadImageFormUri(Context context, Uri uri, ImageView imageView, int defaultResource) {
        // Forwards to the three-argument Uri overload.
        loadImageFormUri(context, uri, imageView);
    }

    public static void loadImageFormUri(Context context, Uri uri, ImageView imageView, int placeholdResource, int errorResource) {
        Glide.with(context).load(uri).placeholder(placeholdResource).error(errorResource).into(imageView);
    }
    // 从URI加载图片 ---------------------------------------------------------------------------------------------------------------

    // 文件中加载图片 ---------------------------------------------------------------------------------------------------------------
    public static void loadImageFormFile(Context context, String file, ImageView imageView) {
        Glide.with(context).load("file://" + file).into(imageView);
    }

    public static void loadImageFormFile(Context context, String file, ImageView imageView, int defaultResource) {
        loadImageFormFile(context, file, imageView);
    }

    public static void loadImageFormFile(Context context, String file, ImageView imageView, int placeholdResource, int errorResource) {
        // Same path-to-URI conversion as the three-argument overload, plus placeholder and error
        // drawables.
        Glide.with(context).load("file://" + file).placeholder(placeholdResource).error(errorResource).into(imageView);
    }

    public static void loadImageFormFile(Context context, String file, ImageView imageView, int defaultResource, int placeholdResource, int errorResource) {
        loadImageFormFile(context, file, imageView, placeholdResource, errorResource);
    }
    // 文件中加载图片 ---------------------------------------------------------------------------------------------------------------

    // 加载GIF图片 ---------------------------------------------------------------------------------------------------------------
    public static void loadImageFormGif(Context context, String url, ImageView imageView) {
        // Neither asGif nor asBitmap is called, so Glide chooses the decoder from the loaded data
        // itself.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageFormGif(Context context, String url, ImageView imageView, int errorResource) {
        Glide.with(context).load(url).error(errorResource).into(imageView);
    }

    public static void loadImageFormGif(Context context, String url, ImageView imageView, int placeholdResource, int errorResource) {
        Glide.with(context).load(url).placeholder(placeholdResource).error(errorResource).into(imageView);
    }
    // 加载GIF图片 ---------------------------------------------------------------------------------------------------------------

    // 加载视频图片 ---------------------------------------------------------------------------------------------------------------
    public static void loadImageFormVideo(Context context, String video, ImageView imageView) {
        // The path is wrapped as a file Uri so Glide can decode a still frame from the local
        // video.
        Glide.with(context).load(Uri.fromFile(new File(video))).into(imageView);
    }
    // 加载视频图片 ---------------------------------------------------------------------------------------------------------------
}
