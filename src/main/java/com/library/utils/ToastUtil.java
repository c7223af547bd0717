/*
 * Shows short or long toasts. The two direct methods run on the caller's thread, while
 * showLoopToasty can be called from any thread because it posts the work to the main one.
 */
package com.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.library.base.BaseApplication;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a toast from any thread by posting it to the main looper, with the application
     * context.
     */
    public static void showLoopToasty(String msg) {
        // msg is captured by the lambda and shown later on the main looper; the toast uses the
        // application context, so it depends on no activity.
        new Handler(Looper.getMainLooper()).post(() -> showToastShort(BaseApplication.getAppContext(), msg));
    }
}
