/*
 * Changes the login password. resetPwd checks the three inputs locally and only then calls
 * LoginPresenter.resetPwd. The presenter pulls the old and new values back through
 * ResetPwdCallBack.getResetPwdParams, so the fields are read again at request time. On success the
 * new password is written to the cache and the screen closes.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.presenter.LoginPresenter;
import com.evdevio.prescription.store.widget.AnimEditView;
import com.library.base.BaseActivity;
import com.library.utils.CacheUtil;
import com.library.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ResetPasswordActivity extends BaseActivity {

    private Button conformBtn;
    private AnimEditView oldPwd, newPwd, conformPwd;
    private LoginPresenter presenter;

    @Override
    public int initContentView() {
        return R.layout.reset_password_layout;
    }

    @Override
    public void initListener() {
        conformBtn.setOnClickListener(v -> resetPwd());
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

    private void init() {
        TextView title = findView(R.id.head_title);
        ImageButton back = findView(R.id.head_back);
        title.setText("修改密码");
        back.setOnClickListener(v -> finish());

        oldPwd = findView(R.id.reset_pwd_old);
        newPwd = findView(R.id.reset_pwd_new);
        conformPwd = findView(R.id.reset_pwd_conform_new);
        conformBtn = findView(R.id.reset_pwd_conform_btn);

        presenter = new LoginPresenter(new ResetPwdCallBack());
    }

    /**
     * The first failing check shakes its field and shows a toast. Length is counted in chars:
     * "abc" (3) fails, "abcd1234" (8) passes and a 9-char value fails. Confirmation must match the
     * new password exactly.
     */
    private void resetPwd() {
        String password = oldPwd.getText().toString();
        String newPwdStr = newPwd.getText().toString();
        String conformStr = conformPwd.getText().toString();

        if (TextUtils.isEmpty(password)) {
            oldPwd.startWarningAnim();
            ToastUtil.showToastShort(mContext, "请填写原密码");
        } else if (TextUtils.isEmpty(newPwdStr)) {
            newPwd.startWarningAnim();
            ToastUtil.showToastShort(mContext, "请填写新密码");
        } else if (newPwdStr.length() < 4 || newPwdStr.length() > 8) {
            newPwd.startWarningAnim();
            ToastUtil.showToastShort(mContext, "新密码长度必须为4-8位");
        } else if (TextUtils.isEmpty(conformStr)) {
            conformPwd.startWarningAnim();
            ToastUtil.showToastShort(mContext, "请输入确认密码");
        } else if (!Objects.equals(newPwdStr, conformStr)) {
            conformPwd.startWarningAnim();
            ToastUtil.showToastShort(mContext, "新密码与确认密码不一致");
        } else {
            presenter.resetPwd();
        }
    }

    private class ResetPwdCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, String> getResetPwdParams() {
            // Both values are Base64 encoded with NO_WRAP, so no line break is inserted, from
            // bytes in the platform default charset. They are sent under the keys oldpassword and
            // newpassword.
            Map<String, String> map = new HashMap<>();

            String password = oldPwd.getText().toString();
            String newPwdStr = newPwd.getText().toString();

            map.put("oldpassword", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
            map.put("newpassword", Base64.encodeToString(newPwdStr.getBytes(), Base64.NO_WRAP));

            return map;
        }

        @Override
        public void onResetPwdResult() {
            ToastUtil.showToastShort(mContext, "密码修改成功");
            // The cached value is the plain text read from the new-password field at callback
            // time, stored under KEY_USER_PASSWORD.
            CacheUtil.putSp(mContext, Constant.KEY_USER_PASSWORD, newPwd.getText().toString());
            finish();
        }
    }
}
