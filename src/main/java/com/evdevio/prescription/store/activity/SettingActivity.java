/*
 * Settings screen: init sets the title and wires three views, where back closes the screen and the
 * other two open ResetPasswordActivity and VersionActivity.
 */
package com.evdevio.prescription.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdevio.prescription.store.R;
import com.library.base.BaseActivity;

public class SettingActivity extends BaseActivity {
    @Override
    public int initContentView() {
        return R.layout.setting_layout;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * All clicks are attached here as lambdas, which is why initListener and onNoDoubleClick have
     * nothing to do.
     */
    private void init() {
        TextView title = findView(R.id.head_title);
        View back = findView(R.id.head_back);
        View resetPwd = findView(R.id.setting_reset_pwd);
        View version = findView(R.id.setting_version);

        title.setText("设置");
        back.setOnClickListener(v -> finish());
        resetPwd.setOnClickListener(v -> toActivity(ResetPasswordActivity.class));
        version.setOnClickListener(v -> toActivity(VersionActivity.class));
    }
}
