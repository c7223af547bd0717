/*
 * Closes the soft keyboard by asking InputMethodManager to hide input for a window token. The
 * token comes from the focused view, or from the decor view when nothing has focus.
 */
package com.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtil {

    private SoftKeyboardUtil() {
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideSystemSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Every view in the same window carries that window's token, so the decor view works
            // when no view has focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard no matter how it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
