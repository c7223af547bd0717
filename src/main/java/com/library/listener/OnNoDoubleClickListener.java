/*
 * Single-method callback that receives the View passed to onNoDoubleClick.
 */
package com.library.listener;

import android.view.View;

public interface OnNoDoubleClickListener {
    void onNoDoubleClick(View v);
}
