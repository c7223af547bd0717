/*
 * Builds the account page. It shows a header without a back button, the cached account name, and
 * the store name read from the cached user JSON. It also has entries that open the QR code,
 * TphfList and settings screens. The logout button asks for confirmation, then clears the cached
 * user, opens the login screen and closes the host activity. All of this wiring happens once per
 * view, in init, which onFragmentViewCreate calls with the inflated layout.
 */
package com.evdevio.prescription.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.activity.DownloadQRCodeActivity;
import com.evdevio.prescription.store.activity.LoginActivity;
import com.evdevio.prescription.store.activity.SettingActivity;
import com.evdevio.prescription.store.activity.TphfListActivity;
import com.evdevio.prescription.store.model.UserModel;
import com.library.base.BaseFragment;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;

/**
 * @ClassName MyFragment
 * @Description 我的
 */
public class MyFragment extends BaseFragment {

    @Override
    public View onFragmentCreateView(LayoutInflater inflate, ViewGroup root, Bundle savedInstanceState) {
        return inflate.inflate(R.layout.my_layout,root,false);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onFragmentViewCreate(View contentView, Bundle savedInstanceState) {
        init(contentView);
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentDestroyView() {

    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    /**
     * Looks up views inside the given content view, so it must run after the layout is inflated.
     */
    private void init(View view) {
        TextView title = view.findViewById(R.id.head_title);
        View head_back = view.findViewById(R.id.head_back);
        head_back.setVisibility(View.GONE);
        title.setText("我的");
        TextView loginName = view.findViewById(R.id.my_login_name);
        TextView storeName = view.findViewById(R.id.my_store_name);
        loginName.setText("账号：" + CacheUtil.getSp(mContext, Constant.KEY_USER_NAME));
        String userStr = CacheUtil.getSp(mContext, Constant.KEY_USER);
        // The store name is filled only when the cached user string is non-empty and parses into a
        // UserModel. Otherwise the text view keeps the text from its layout.
        if (!TextUtils.isEmpty(userStr)) {
            UserModel user = JsonUtil.string2Obj(userStr, UserModel.class);
            if (user != null) {
                storeName.setText("门店：" + user.getStoreName());
            }
        }
        View qrcodeLayout = view.findViewById(R.id.my_qrcode_layout);
        View tphfLayout = view.findViewById(R.id.my_tphf_layout);
        View settingLayout = view.findViewById(R.id.my_setting_layout);
        View logout = view.findViewById(R.id.my_logout_btn);
        logout.setOnClickListener(onLogoutListener());
        qrcodeLayout.setOnClickListener(toQrcodeActivity());
        tphfLayout.setOnClickListener(toTphfActivity());
        settingLayout.setOnClickListener(toSettingActivity());
    }

    /**
     * Each of these factories returns a new lambda that opens one screen through the base
     * fragment's toActivity.
     */
    private View.OnClickListener toQrcodeActivity() {
        return view -> {
            toActivity(DownloadQRCodeActivity.class);
        };
    }

    private View.OnClickListener toTphfActivity() {
        return view -> {
            toActivity(TphfListActivity.class);
        };
    }

    private View.OnClickListener toSettingActivity() {
        return view -> {
            toActivity(SettingActivity.class);
        };
    }

    /**
     * 退出登录
     */
    private View.OnClickListener onLogoutListener() {
        return view -> {
            // The neutral button has a null listener, so it only closes the dialog. The negative
            // button carries the confirm action.
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("您确定重新登录吗?")
                    .setNeutralButton("取消", null)
                    .setNegativeButton("确定", (dialog, which) -> {
                        // Removes the cached user entry before the login screen opens.
                        CacheUtil.clearSp(mContext, Constant.KEY_USER);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // NEW_TASK is set because the intent is started with mContext as its
                        // source. The host activity is finished next, so pressing back does not
                        // return to this page.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }).show();
        };
    }

}
