/*
 * Returns the display metrics of the context's resources, the same source that AmountView and
 * DrawingBoardView use to read the density.
 */
package com.library.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * Display metrics: widthPixels, heightPixels and density.
     */
    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
