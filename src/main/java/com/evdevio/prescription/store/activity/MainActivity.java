/*
 * Hosts five bottom tabs, each backed by a fragment that CommonTabLayout swaps into main_frame,
 * and keeps badge counts on two of the tabs current. PrescriptionPresenter fetches the counts on
 * every resume and on each RefreshCountEvent posted through the event bus.
 * PrescriptionCountCallBack turns the result into badges. On creation the activity also asks
 * UpdateBizImpl for the latest version; when the installed version code is lower, it shows a
 * mandatory dialog that starts UpdateDownLoadService. onDestroy releases the event bus
 * registration, the presenter and the download service.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.biz.impl.UpdateBizImpl;
import com.evdevio.prescription.store.event.RefreshCountEvent;
import com.evdevio.prescription.store.fragment.MyFragment;
import com.evdevio.prescription.store.fragment.PrescriptionMainFragment;
import com.evdevio.prescription.store.fragment.PrescriptionRecordMainFragment;
import com.evdevio.prescription.store.fragment.VideoMainFragment;
import com.evdevio.prescription.store.fragment.ZyPrescriptionListNotVerifyFragment;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.PrescriptionCountModel;
import com.evdevio.prescription.store.presenter.PrescriptionPresenter;
import com.library.base.BaseActivity;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;
import com.library.ioc.annot.BindView;
import com.library.model.AppUpdateModel;
import com.library.model.TabEntity;
import com.library.utils.AppUtil;
import com.library.utils.EventUtil;
import com.library.utils.ToastUtil;
import com.library.view.UpdateDownLoadService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity implements OnTabSelectListener{
    @BindView(R.id.bottom_tab) private CommonTabLayout tab;
    private UpdateDownLoadService appUpdate;
    private PrescriptionPresenter presenter;

    /**
     * The three arrays run in parallel by tab position: the title, selected icon and unselected
     * icon at index i form tab i. They must stay the same length and in the same order as the
     * fragments added in init.
     */
    private final String[] title = {"问诊", "普通处方", "中药处方", "录制处方", "我的"};
    private final int[] selectIds = {R.drawable.icon_video_press, R.drawable.icon_prescription_press, R.drawable.icon_zy_prescription_press, R.drawable.icon_record_video_press, R.drawable.icon_my_press};
    private final int[] unSelectIds = {R.drawable.icon_video_none, R.drawable.icon_prescription_none, R.drawable.icon_zy_prescription_none, R.drawable.icon_record_video_none, R.drawable.icon_my_none};
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Time of the last back press that showed the warning toast. Starting at 0 makes the first
     * press always show the toast.
     */
    private long startTime = 0L;

    @Override
    public int initContentView() {
        return R.layout.main_layout;
    }

    @Override
    public void initListener() {
        tab.setOnTabSelectListener(this);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    private void init(){
        // The presenter is created before EventUtil.register below, so a RefreshCountEvent can
        // never reach refreshCount while presenter is still null.
        presenter = new PrescriptionPresenter(new PrescriptionCountCallBack());
        for (int i = 0; i < title.length; i++) {
            mTabEntities.add(new TabEntity(title[i],selectIds[i],unSelectIds[i]));
        }
        fragments.add(new VideoMainFragment());
        fragments.add(new PrescriptionMainFragment());
        fragments.add(new ZyPrescriptionListNotVerifyFragment());
        fragments.add(new PrescriptionRecordMainFragment());
        fragments.add(new MyFragment());
        // The fragment list order must match mTabEntities, because position i selects
        // fragments.get(i).
        tab.setTabData(mTabEntities, this, R.id.main_frame, fragments);
        tab.setCurrentTab(0);
        EventUtil.register(this);
        checkVersionUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        // The event argument is ignored, so null just forces a count refresh each time the screen
        // returns.
        refreshCount(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching the destroyed activity.
        EventUtil.unregister(this);
        if (appUpdate != null){
            appUpdate.onDestroy();
        }
        presenter.onDestroy();
    }

    @Override
    public void onNoDoubleClick(View v) {
        //暂无
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onTabSelect(int position) {
        tab.setCurrentTab(position);
    }

    @Override
    public void onTabReselect(int position) {
        //暂无
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: startTime 0, press at 10000 shows the toast and sets startTime to 10000. A
        // press at 11500 differs by 1500 and exits. A press at 12500 instead would toast again.
        if((currentTime-startTime)>=2000){
            ToastUtil.showToastShort(this,"再按一次退出");
            startTime = currentTime;
        }else{
            // Kills the whole process rather than finishing the activity, so nothing after this
            // line runs.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 刷新处方数量
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCount(RefreshCountEvent event){
        // Runs on the main thread per the annotation, so the presenter is called from the UI
        // thread whatever thread posted the event.
        presenter.prescriptionCount();
    }

    private class PrescriptionCountCallBack implements MyInteract {
        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public void onPrescriptionCount(PrescriptionCountModel data) {
            try {
                Integer codeCount = data.getPt();
                Integer zyCodeCount = data.getLz();

                // Badge 1 shows the pt count. A null or non-positive count hides the badge instead
                // of showing zero.
                if (codeCount != null && codeCount>0){
                    tab.showMsg(1,codeCount);
                    tab.setMsgMargin(1,-20,5);
                }else{
                    tab.hideMsg(1);
                }

                // The null check on getLz comes before zyCodeCount is unboxed in the comparison.
                // The lz count goes to badge index 3. The surrounding catch covers failures such
                // as a null data object.
                if (data.getLz() != null && zyCodeCount > 0){
                    tab.showMsg(3,zyCodeCount);
                    tab.setMsgMargin(3,-20,5);
                }else{
                    tab.hideMsg(3);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void checkVersionUpdate(){
        UpdateBizImpl updateBiz = new UpdateBizImpl();
        updateBiz.update(new IBaseResultCallBackListener<BaseResponseModel<AppUpdateModel>>() {
            @Override
            public void onSuccess(BaseResponseModel<AppUpdateModel> bean) {
                // Example: installed version code 12 with server version 13 shows the dialog.
                // Equal or higher codes, or a missing value on either side, do nothing.
                if (bean.getData() != null && bean.getData().getVersion() != null) {
                    Integer sysVersion = bean.getData().getVersion();
                    Long appVersionCode = AppUtil.getAppVersion(mContext);
                    if (appVersionCode != null && appVersionCode < sysVersion) {
                        showUpdateAlert(bean.getData());
                    }
                }
            }

            // Every failure callback is empty, so a failed version check is silent and the app
            // carries on.
            @Override
            public void onError(Throwable ex) {

            }

            @Override
            public void onHttpException(Throwable ex) {

            }

            @Override
            public void onNetworkException(Throwable ex) {

            }

            @Override
            public void onConnectException(Throwable ex) {

            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onJsonSyntaxException(Throwable ex) {

            }

            @Override
            public void onTimeoutException(Throwable ex) {

            }
        });
    }

    /**
     * 显示升级版本弹窗
     * @param bean 返回信息
     */
    private void showUpdateAlert(AppUpdateModel bean){
        // The dialog cannot be cancelled and has only an upgrade button. The service is kept in
        // appUpdate so onDestroy can release it.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("版本升级")
                .setMessage("发现新版本:\r\n\r\n" + bean.getContent())
                .setNeutralButton("升级", (dialog, which) -> {
                    dialog.dismiss();
                    appUpdate = new UpdateDownLoadService(mContext,bean);
                    appUpdate.downLoad();
                }).show();
    }
}
