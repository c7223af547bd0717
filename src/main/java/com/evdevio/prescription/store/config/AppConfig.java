/*
 * Supplies the base library's settings through IBaseConfigure: request base address, storage and
 * cache directory paths, screen size in density-independent units, the response codes for success,
 * error and re-login, a button interval, and whether the uncaught exception handler runs. Each
 * value is computed afresh on every call, and the directory and screen values use the application
 * context from App.
 */
package com.evdevio.prescription.store.config;

import android.util.DisplayMetrics;

import com.evdevio.prescription.store.App;
import com.evdevio.prescription.store.common.Constant;
import com.library.base.IBaseConfigure;
import com.library.model.HttpStatusConfig;
import com.library.utils.ScreenUtil;

public class AppConfig implements IBaseConfigure {
    @Override
    public String initBaseRequestUrl() {
        return Constant.BASE_RUL;
    }

    @Override
    public String initSdDir() {
        // Returns the app's internal files directory, not external storage.
        return App.getAppContext().getFilesDir().getAbsolutePath();
    }

    @Override
    public String initCacheDir() {
        return App.getAppContext().getCacheDir().getAbsolutePath();
    }

    @Override
    public int[] initAutoSizeDesign() {
        int[] size = null;
        try {
            final DisplayMetrics displayMetrics = ScreenUtil.getScreenSize(App.getAppContext());
            // Pixels divided by density give dp, truncated: a 1080 x 2340 screen at density 3.0
            // gives {360, 780}. If reading the metrics throws, the trace is printed and null is
            // returned.
            size = new int[]{(int) (displayMetrics.widthPixels / displayMetrics.density),
                    (int) (displayMetrics.heightPixels / displayMetrics.density)};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public HttpStatusConfig initHttpStatusConfig() {
        return new HttpStatusConfig.Build()
                .setSuccessStatus(0)
                .setErrorStatus(1)
                .setResetLoginStatus(9)
                .setEnabledHttpCache(false)
                .setIsDebug(true)
                .build();
    }

    @Override
    public int initButtonInterval() {
        return 2000;
    }

    @Override
    public boolean isEnableRunUncaughtExceptionHandler() {
        return true;
    }

}
