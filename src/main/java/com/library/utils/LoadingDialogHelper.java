/*
 * Creates a DefaultLoadingDialog for the given context, shows it at once and returns it so the
 * caller can dismiss it later.
 */
package com.library.utils;

import android.content.Context;

import com.library.view.DefaultLoadingDialog;

/**
 * LoadingDialog的辅助类
 */
public class LoadingDialogHelper {

    /**
     * 直接显示默认的DefaultLoadingDialog
     */
    public static DefaultLoadingDialog showDef(Context context) {
        DefaultLoadingDialog defaultLoadingDialog = new DefaultLoadingDialog(context);
        defaultLoadingDialog.show();
        return defaultLoadingDialog;
    }
}
