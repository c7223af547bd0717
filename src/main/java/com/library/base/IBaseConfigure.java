/*
 * Settings the application returns from BaseApplication.initConfig. There, empty directories and a
 * zero button interval are replaced by defaults, and sdDir is the default save directory.
 */
package com.library.base;

import android.os.Environment;

import com.library.model.HttpStatusConfig;

public interface IBaseConfigure {
    String sdDir = Environment.getExternalStorageDirectory().getPath();

    String initBaseRequestUrl();

    boolean isEnableRunUncaughtExceptionHandler();

    int initButtonInterval();

    String initCacheDir();

    String initSdDir();

    HttpStatusConfig initHttpStatusConfig();

    /**
     * 配置AutoSize 基准参数
     */
    int[] initAutoSizeDesign();
}
