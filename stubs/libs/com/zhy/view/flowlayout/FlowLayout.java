// Stand-in for FlowLayout (com.zhy:flowlayout-lib): lays its children out left to right in rows,
// starting a new row when the next child no longer fits the width, as the app's own
// WarpLinearLayout does.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.library.view.WarpLinearLayout;

public class FlowLayout extends WarpLinearLayout {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
