/*
 * Shows a fixed description layout in a dialog whose one wired control is a close button. The
 * one-argument constructor applies the custom_dialog2 style, and the other takes any theme.
 */
package com.evdevio.prescription.store.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evdevio.prescription.store.R;

public class DescriptionDialog extends Dialog {

    public DescriptionDialog(Context context) {
        super(context, R.style.custom_dialog2);
        init();
    }

    public DescriptionDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init(){
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.description_dialog_layout,null);
        rootView.findViewById(R.id.description_close).setOnClickListener(v->{
            dismiss();
        });
        setContentView(rootView);
    }


}
