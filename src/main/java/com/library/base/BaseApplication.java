/*
 * Sets up the process when the app starts. MultiDex is installed in attachBaseContext, before
 * onCreate. onCreate then stores the application context and asks the subclass for an
 * IBaseConfigure, whose values are copied into the static fields of BaseConstant. Empty
 * directories and a zero click interval fall back to defaults. ACache and AutoSize are initialised
 * next, and the subclass hook onApplicationCreate runs last, so subclass code sees the constants
 * already filled. getAppContext returns null until onCreate has run.
 */
package com.library.base;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.king.thread.nevercrash.NeverCrash;
import com.library.cache.ACache;
import com.library.model.HttpStatusConfig;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;

import java.util.Objects;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import static com.library.base.BaseConstant.*;

public abstract class BaseApplication extends Application {
    private static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that classes from secondary dex files can load before
        // onCreate or any provider code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        IBaseConfigure baseConfigure = initConfig();
        if (baseConfigure != null) {
            BASE_REQUEST_URL = baseConfigure.initBaseRequestUrl();

            // An empty result from initSdDir falls back to external storage, the path held in
            // IBaseConfigure.sdDir.
            BASE_SD_SAVE_DIR = StringUtil.isEmpty(baseConfigure.initSdDir()) ? IBaseConfigure.sdDir : baseConfigure.initSdDir();

            BASE_CACHE_DIR = StringUtil.isEmpty(baseConfigure.initCacheDir()) ? getCacheDir().getPath() : baseConfigure.initCacheDir();

            // For example, if initButtonInterval returns 0, the click throttle uses 2000 ms, while
            // 500 keeps 500.
            BUTTON_INTERVAL = baseConfigure.initButtonInterval() == 0 ? 2000 : baseConfigure.initButtonInterval();

            HttpStatusConfig config = baseConfigure.initHttpStatusConfig();
            // A null HttpStatusConfig throws NullPointerException here and aborts startup, so
            // every configuration must supply one.
            Objects.requireNonNull(config, "HttpStatusType 没有配置");
            SUCCESS = config.getSuccess();
            ERROR = config.getError();
            RESET_LOGIN = config.getResetLogin();

            DEBUG = config.getIsDebug();
            ENABLE_HTTP_CACHE = config.isHttpCache();
            HTTP_CACHE_TIMEOUT = config.getCacheTimeout();
            HTTP_READ_TIME_OUT = config.getReadTimeOut();
            HTTP_WRITE_TIME_OUT = config.getWriteTimeout();
            HTTP_CONNECTION_TIME_OUT = config.getConnectTimeOut();
            // When enabled, uncaught exceptions are passed to NeverCrash, which prints the stack
            // trace and shows the message in a toast.
            if (baseConfigure.isEnableRunUncaughtExceptionHandler()) {
                NeverCrash.init((t, e) -> {
                    e.printStackTrace();
                    ToastUtil.showLoopToasty(e.getMessage());
                });
            }
        }
        initCache();
        // A null configuration passes null, so the AutoSize design falls back to 360x640 dp.
        initAutoSize(baseConfigure == null ? null : baseConfigure.initAutoSizeDesign());
        onApplicationCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static Context getAppContext() {
        return mContext;
    }

    private void initCache() {
        ACache.init(this);
    }

    private void initAutoSize(int[] size) {
        AutoSize.initCompatMultiProcess(this);
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.setExcludeFontScale(true);
        config.setLog(false);
        config.setUseDeviceSize(true);
        // Any array whose length is not exactly 2, for example {375}, is ignored in favour of
        // 360x640 dp.
        if (size == null || size.length != 2) {
            config.setDesignWidthInDp(360);
            config.setDesignHeightInDp(640);
        } else {
            config.setDesignWidthInDp(size[0]);
            config.setDesignHeightInDp(size[1]);
        }
    }

    public abstract void onApplicationCreate();

    public abstract IBaseConfigure initConfig();

}
