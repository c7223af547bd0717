/*
 * Looks up drawables and colors through ContextCompat, which chooses the API-appropriate framework
 * call, so callers never branch on the platform version.
 */
package com.library.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class ResourceUtil {

    private ResourceUtil() {
    }

    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }
}
