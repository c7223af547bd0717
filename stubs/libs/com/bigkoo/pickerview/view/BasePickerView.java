// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): the dialog both pickers
// show, built in code: a bar with 取消, the title and 确定 above the wheels a subclass adds.
// 确定 reports the choice and 取消 calls the cancel listener; either closes the dialog.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final LinearLayout wheels;
    private final Dialog dialog;
    private final LinearLayout contentContainer;
    private final TextView title;

    protected BasePickerView(Context context, View.OnClickListener cancelListener) {
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismiss();
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(context, null, android.R.attr.borderlessButtonStyle);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        wheels = new LinearLayout(context);
        contentContainer.addView(bar);
        contentContainer.addView(wheels);
        FrameLayout root = new FrameLayout(context);
        root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(root);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected abstract void returnData();

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setKeyBackCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Never null here, because every picker is a dialog; in the library it is null for a picker
     * not built as a dialog.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
