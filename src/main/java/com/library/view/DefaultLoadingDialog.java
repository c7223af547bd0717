/*
 * Modal spinner dialog: a bare ProgressBar is the content of a transparent window. A touch outside
 * doesn't close it, but the back key still does, because setCancelable is left at its default.
 */
package com.library.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading dialog: a spinner on a transparent window.
 */
public class DefaultLoadingDialog extends Dialog {

    public DefaultLoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }
}
