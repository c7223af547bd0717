/*
 * Shows the login form, pre-fills it from shared preferences, and on a valid submit saves both
 * values and asks LoginPresenter to log in. LoginPresenter gets its request parameters from
 * LoginInteractCallBack, which reads the name and password captured at click time. On success it
 * chains into PreFillPresenter's company setting request, whose result sets Constant.IS_SHOW_TW
 * before MainActivity opens and this screen closes. Missing storage, audio or camera permissions
 * trigger an explanation dialog before the system request. Typing a keyword into the name box
 * switches BaseConstant.BASE_REQUEST_URL at runtime.
 */
package com.evdevio.prescription.store.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.UserModel;
import com.evdevio.prescription.store.presenter.LoginPresenter;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.widget.AnimEditView;
import com.library.base.BaseActivity;
import com.library.base.BaseConstant;
import com.library.ioc.annot.BindView;
import com.library.utils.CacheUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity{
    /**
     * Both presenters are built in onCreateView. onDestroy releases only this one.
     */
    private LoginPresenter presenter;
    private PreFillPresenter preFillPresenter;
    @BindView(R.id.loginName) public AnimEditView loginName;
    @BindView(R.id.loginPassword) public AnimEditView loginPassword;
    @BindView(R.id.loginBtn) public Button loginBtn;

    /**
     * Set in onNoDoubleClick just before presenter.login() and read later by
     * LoginInteractCallBack.getLoginParams. They stay null until the first valid submit.
     */
    private String name;
    private String password;

    @Override
    public int initContentView() {
        return R.layout.login_layout;
    }

    @Override
    public void initListener() {
        // Only the name field is watched, so the environment keywords take effect only when typed
        // there.
        loginName.addTextChangedListener(new TextChangeListener());
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // The dialog does not block, so the presenters and pre-fill below run whatever the user
        // later answers.
        checkRequiredPermission();
        presenter = new LoginPresenter(new LoginInteractCallBack());
        preFillPresenter = new PreFillPresenter(new IsShowTWCallBack());
        // These are the values saved by the last valid submit. Empty values leave the fields as
        // the layout defines them.
        String sysName = CacheUtil.getSp(this, Constant.KEY_USER_NAME);
        String sysPassword = CacheUtil.getSp(this, Constant.KEY_USER_PASSWORD);
        if (!StringUtil.isEmpty(sysName)){
            loginName.setText(sysName);
        }
        if (!StringUtil.isEmpty(sysPassword)){
            loginPassword.setText(sysPassword);
        }
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == R.id.loginBtn){
            name = loginName.getText().toString();
            password = loginPassword.getText().toString();
            // The name is checked before the password, so when both are empty only the name field
            // animates and its toast shows.
            if (StringUtil.isEmpty(name)) {
                loginName.startWarningAnim();
                ToastUtil.showToastShort(this, "请填写用户名");
                return;
            }
            if (StringUtil.isEmpty(password)) {
                loginPassword.startWarningAnim();
                ToastUtil.showToastShort(this, "请填写密码");
                return;
            }
            // Both values are saved before the request is sent, so they are pre-filled next time
            // even if the login fails.
            CacheUtil.putSp(this, Constant.KEY_USER_NAME, name);
            CacheUtil.putSp(this, Constant.KEY_USER_PASSWORD, password);
            presenter.login();
        }
    }

    /**
     * 权限申请说明
     */
    private void showAlertDialog() {
        // The dialog cannot be cancelled, so the user has to choose. Declining finishes the
        // activity.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("申请权限说明")
                .setMessage("为不影响您的使用，应用将申请必要的系统权限，请知悉。")
                .setNegativeButton("同意", (dialogInterface, i) -> {
                    requestPermission();
                })
                .setNeutralButton("不同意", (dialogInterface, i) -> finish())
                .show();
    }

    /**
     * Supplies LoginPresenter with its context and parameters and receives its success callback.
     */
    private class LoginInteractCallBack implements MyInteract {
        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, String> getLoginParams() {
            Map<String,String> params = new HashMap<>();
            params.put("name",name);
            // NO_WRAP keeps a line break off the end of the encoded text. For example, "abc"
            // becomes "YWJj". getBytes uses the platform default charset.
            params.put("password",Base64.encodeToString(password.getBytes(),Base64.NO_WRAP));
            return params;
        }

        @Override
        public void onLoginSuccess(UserModel data) {
            // Navigation waits for this second request, so IS_SHOW_TW is set before MainActivity
            // starts.
            preFillPresenter.getCompanySetting();
        }
    }

    private class IsShowTWCallBack implements MyInteract{

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> getCompanySettingParam() {
            Map<String,Object> params = new HashMap<>();
            params.put("no","1019");
            return params;
        }

        @Override
        public void onCompanySettingResult(Map<String, Object> data) {
            try {
                // The flag is true only if val equals the string "1". Any other value, or a
                // missing key, gives false. Only an exception, such as a null map, falls back to
                // true.
                Constant.IS_SHOW_TW = "1".equals(data.get("val"));
            }catch (Exception e){
                Constant.IS_SHOW_TW = true;
            }
            toActivityAndFinish(MainActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * 检查相关权限
     */
    private void checkRequiredPermission(){
        // Below API level M, permissions are granted at install time, so nothing is checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int checkStorageReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkStorageWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkRecordAudioPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int checkCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            // A single missing permission out of the four is enough to show the explanation
            // dialog.
            if (checkStorageReadPermission != PackageManager.PERMISSION_GRANTED || checkStorageWritePermission != PackageManager.PERMISSION_GRANTED || checkRecordAudioPermission != PackageManager.PERMISSION_GRANTED || checkCameraPermission != PackageManager.PERMISSION_GRANTED){
                showAlertDialog();
            }
        }
    }

    /**
     * 请求系统权限
     */
    private void requestPermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one result per permission. Every branch below is empty, so the outcome
        // changes nothing in this screen.
        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA).subscribe(permission -> {
                    if (permission.granted) {
                        // `permission.name` is granted !
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                    } else {
                        // Denied permission with ask never again
                    }
        });
    }

    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //不用处理
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String key = s.toString();
            // The switch compares the whole field content, so it fires only when the text exactly
            // equals a keyword. Typing "@test" matches on its last character. The new base URL is
            // a static assignment that later requests in the process use.
            switch (key){
                case "@pro":
                    //切换到正式环境
                    BaseConstant.BASE_REQUEST_URL = "http://api.store.example/";
                    ToastUtil.showToastShort(mContext, "已切换到正式环境");
                    break;
                case "@test":
                    //切换到测试环境
                    BaseConstant.BASE_REQUEST_URL = "http://203.0.113.10:4000/";
                    ToastUtil.showToastShort(mContext, "已切换到测试环境");
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //不用处理
        }
    }
}
