/*
 * Shows a titled screen with a back button and the app's version name, read through AppUtil. There
 * are no other listeners, so initListener and onNoDoubleClick stay empty.
 */
package com.evdevio.prescription.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdevio.prescription.store.R;
import com.library.base.BaseActivity;
import com.library.utils.AppUtil;

public class VersionActivity extends BaseActivity {
    @Override
    public int initContentView() {
        return R.layout.version_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        this.init();
    }

    @Override
    public void onNoDoubleClick(View v) {

    }


    private void init() {
        TextView title = findView(R.id.head_title);
        ImageButton back = findView(R.id.head_back);
        title.setText("版本信息");
        back.setOnClickListener(view -> finish());

        TextView version = findView(R.id.version);
        // Filled once in init, with the version name following the fixed label.
        version.setText("版本号:" + AppUtil.getAppVersionName(mContext));
    }
}
