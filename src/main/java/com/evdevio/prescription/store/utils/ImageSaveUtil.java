/*
 * Writes a Bitmap into the shared image collection through MediaStore and reports the new entry's
 * Uri.
 */
package com.evdevio.prescription.store.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

public class ImageSaveUtil {

    /**
     * 保存图片到相册（MediaStore）；returns the new image's Uri, or null when saving failed.
     */
    public static Uri saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        // The format's enum name serves as both extension and MIME subtype: PNG gives a file named
        // by the current milliseconds plus .png, with type image/png.
        String type = format.name().toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "." + type);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
        // RELATIVE_PATH is only available from Android Q on, so older versions get no folder hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // A false result from compress yields null, the same as an exception does.
                return bitmap.compress(format, quality, out) ? uri : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
