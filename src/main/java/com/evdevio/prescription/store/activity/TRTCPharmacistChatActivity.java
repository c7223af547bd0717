/*
 * Runs a video call with a pharmacist over Tencent TRTC and ends it through a server call.
 * onCreateView checks runtime permissions; once they are granted, init reads the intent extras
 * into auth and binds the views, then enterRoom joins the room and starts the microphone and
 * camera. SDK events arrive in TRTCCloudImplListener: a successful entry makes the presenter send
 * an IM message, and remote video changes show or hide the remote view. Every ending path goes
 * through leave(), which asks the presenter to leave the room; leaveRoomResult then tears down the
 * SDK and closes the screen.
 */
package com.evdevio.prescription.store.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.Auth2Response;
import com.evdevio.prescription.store.presenter.VideoChatPresenter;
import com.evdevio.prescription.store.receive.NetWorkStateReceiver;
import com.library.base.BaseActivity;
import com.library.utils.JsonUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TRTCPharmacistChatActivity extends BaseActivity {

    /**
     * Style values for TXBeautyManager.setBeautyStyle; enterRoom applies the natural style.
     */
    public static final int BEAUTY_STYLE_SMOOTH = 0;
    public static final int BEAUTY_STYLE_NATURE = 1;
    public static final int VIDEO_FPS = 15;
    public static final int RTC_VIDEO_BITRATE = 550;

    /**
     * Tags the permission request so onRequestPermissionsResult ignores results that carry any
     * other code.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;

    private String TAG = TRTCPharmacistChatActivity.class.getName();
    private TextView doctorTitle;
    private TRTCCloud mTRTCCloud; // 腾讯云视频通话 SDK
    /**
     * Counts granted results of one permission request and is reset to 0 after each, so a repeated
     * request starts from zero.
     */
    private int mGrantedCount = 0;
    private TXCloudVideoView mRemotePreviewView, mLocalPreviewView;
    /**
     * Parsed from the "RtcParam" extra and set only when the intent has extras; it supplies the
     * room login values, the leave parameters and the IM target.
     */
    private Auth2Response auth;
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Stays null until init runs, which is why leave and onDestroy check it.
     */
    private VideoChatPresenter presenter = null;
    /**
     * Created lazily by startTimer; stopTimer cancels it and clears it, because a cancelled
     * java.util.Timer cannot take new tasks.
     */
    private Timer timer;
    private Long pharmacistId;
    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }
    @Override
    public int initContentView() {
        return R.layout.trtc_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // When any permission is missing, checkPermission requests it and returns false; init and
        // enterRoom then run from onRequestPermissionsResult only after all requested permissions
        // are granted.
        if (checkPermission()) {
            init();
            enterRoom();
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void onResume() {
        // One receiver is reused across resumes; it is registered here and unregistered in
        // onPause, so each registration is paired with one removal.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
        // 友盟统计
        MobclickAgent.onResume(mContext);
        super.onResume();
    }

    @Override
    public void onPause() {
        // 注销广播
        unregisterReceiver(netWorkStateReceiver);
        /**
         * 友盟统计
         */
        MobclickAgent.onPause(mContext);
        super.onPause();
    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.video_chat_stop_btn:
                exitAlert();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation instead of closing the screen directly.
        exitAlert();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未授权时 init() 未执行，presenter 为空
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Also runs when no room was entered: the null check skips the room calls, but the shared
        // SDK instance is still destroyed.
        exitSDKRoom();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            // For example, if CAMERA and RECORD_AUDIO were requested and only CAMERA was granted,
            // the count is 1 against a length of 2, so a toast is shown and nothing starts.
            for (int ret : grantResults) {
                if (ret == PackageManager.PERMISSION_GRANTED) mGrantedCount++;
            }
            if (mGrantedCount == permissions.length) {
                init();
                enterRoom();
            } else {
                Toast.makeText(this, getString(R.string.rtc_permisson_error_tip), Toast.LENGTH_SHORT).show();
            }
            mGrantedCount = 0;
        }

    }

    private void init() {
        try {
            // The presenter is created before the extras are parsed, so it is non-null even if a
            // later step throws.
            presenter = new VideoChatPresenter(new VideoChatInteractCallBack());
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                String pharmacistName = bundle.getString("pharmacistName");
                // Bundle.getLong yields 0 when the key is absent.
                pharmacistId = bundle.getLong("pharmacistId");
                if(!StringUtil.isEmpty(pharmacistName)) {
                    TextView docName = findViewById(R.id.video_chat_doctor);
                    docName.setText(pharmacistName);
                }
                auth = JsonUtil.string2Obj(bundle.getString("RtcParam"), Auth2Response.class);
            }
            mRemotePreviewView = findView(R.id.trtc_tc_cloud_view_main);
            mLocalPreviewView = findViewById(R.id.trtc_tc_cloud_view_child);

            doctorTitle = findViewById(R.id.video_chat_title);
            doctorTitle.setText("等待执业药师审方中");

            Button btn = findViewById(R.id.video_chat_stop_btn);
            btn.setText(getString(R.string.finish_video_btn_sf_text));
            // This listener and onNoDoubleClick handle the same button id, and both lead to the
            // exit confirmation.
            btn.setOnClickListener(view -> exitAlert());
        } catch (Exception e) {
            ToastUtil.showToastShort(this, e.getMessage());
        }
    }


    /**
     * Polls presenter.waitPharmacistNum on the timer's background thread, first after 1 s and then
     * every 5 s; onWaitNumResult does nothing with the answer.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                presenter.waitPharmacistNum(pharmacistId);
            }
        }, 1000, 5000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // 进入 TRTC 房间，登录摄像头推流和播放
    private void enterRoom() {
        // The SDK is a shared instance; exitSDKRoom releases it with destroySharedInstance.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener());
        // 获取 TRTC 登录参数
        TRTCCloudDef.TRTCParams mTRTCParams = new TRTCCloudDef.TRTCParams();
        // sdkAppId and roomId arrive as strings and are parsed to int, so non-numeric text throws
        // NumberFormatException here.
        mTRTCParams.sdkAppId = Integer.parseInt(auth.sdkAppId);
        mTRTCParams.userId = auth.userId;
        mTRTCParams.roomId = Integer.parseInt(auth.roomId);
        mTRTCParams.userSig = auth.userSig;
        // The anchor role lets this user publish the local audio and camera streams that are
        // started below.
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;

        // 进入 TRTC 房间
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        // 开启上行音频
        mTRTCCloud.startLocalAudio(2);
        // 启动本地摄像头预览和推流
        mTRTCCloud.startLocalPreview(true, mLocalPreviewView);

        // Beauty settings go to the manager of the same instance that runs the local preview:
        // natural style, level 5, whiteness 1.
        TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
        beautyManager.setBeautyStyle(BEAUTY_STYLE_NATURE);
        beautyManager.setBeautyLevel(5);
        beautyManager.setWhitenessLevel(1);

        // 设置 TRTC 视频编码参数
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // 设置视频编码分辨率
        encParam.videoResolution = 62;
        // 设置视频编码帧率为15fps
        encParam.videoFps = VIDEO_FPS;
        // 设置视频编码码率为550kbps
        encParam.videoBitrate = RTC_VIDEO_BITRATE;
        // 设置视频编码分辨率的模式为 "竖屏模式"
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        // Encoder settings are applied after enterRoom and the preview were started, and take
        // effect on the outgoing stream.
        mTRTCCloud.setVideoEncoderParam(encParam);
    }

    // 根据远端视频状态，刷新远端视频界面
    private void refreshRemoteVideoViews(String id, boolean available) {
        // When the remote user's video becomes available, the title shows connected and their main
        // stream is drawn in the main view; otherwise that user's view is stopped.
        if (available) {
            doctorTitle.setText("已接通");
            mTRTCCloud.startRemoteView(id, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mRemotePreviewView);
        } else {
            doctorTitle.setText("已断开");
            mTRTCCloud.stopRemoteView(id);
        }
    }

    /**
     * Before Android M, permissions are granted at install time, so nothing needs to be asked.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissions = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Only the missing permissions are requested, and false tells the caller to wait for the
        // result callback.
        if (permissions.size() != 0) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]),
                    REQ_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    private void exitSDKRoom() {
        // The null check plus the reset to null make this repeatable: leaveRoomResult calls it and
        // onDestroy calls it again. Local and remote streams stop before exitRoom, and the
        // listener is detached so later SDK events no longer reach this screen.
        if (null != mTRTCCloud) {
            // 退出视频通话界面，需要停本地音视频流，停远端视频流
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.stopAllRemoteView();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
            mTRTCCloud = null;
        }
        TRTCCloud.destroySharedInstance();
    }

    /**
     * The timer is stopped before asking the server to leave the room, so no further polls are
     * sent while leaving. Without the rights init never ran and no room was entered, so the
     * screen just closes.
     */
    private void leave() {
        stopTimer();
        if (presenter == null) {
            finish();
            return;
        }
        presenter.leaveRoom();
    }

    /**
     * Supplies the presenter with request parameters built from auth and receives its results on
     * this screen.
     */
    private class VideoChatInteractCallBack implements MyInteract {

        @Override
        public Map<String, Object> leaveRoomParams() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("roomId", auth.roomId);
            map.put("taskId", auth.taskId);
            return map;
        }

        @Override
        public Map<String, Object> sendMessageToImParams() {
            Map<String, Object> map = new HashMap<>();
            map.put("toUserId", auth.doctorUserId);
            // A fixed JSON payload sent to auth.doctorUserId once the room is entered.
            map.put("text", "{\"type\":\"__refresh__\"}");
            return map;
        }

        @Override
        public void onWaitNumResult(String result) {
        }

        /**
         * Runs after the server leave completes; it releases the SDK before closing the screen.
         */
        @Override
        public void leaveRoomResult() {
            exitSDKRoom();
            ToastUtil.showToastShort(mContext, "问诊结束");
            finish();
        }

        @Override
        public void sendMessageToImResult(Map<String, Object> result) {
            // A null result is treated as a failed notification and ends the session; non-null
            // results need no action.
            if (result == null) {
                ToastUtil.showToastShort(mContext, "未接通职业药师，请重新审方");
                leave();
            }
        }

        @Override
        public Context bindContext() {
            return mContext;
        }

    }


    /**
     * Turns TRTC room events into UI updates, and ends the session through leave() on
     * connection-ending events.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {

        @Override
        public void onConnectionLost() {
            Log.d(TAG, "onConnectionLost");
        }

        @Override
        public void onRemoteUserEnterRoom(String id) {
            ToastUtil.showToastShort(mContext, "职业药师已接");
        }

        @Override
        public void onEnterRoom(long result) {
            // A positive result means the room was entered, and only then is the IM message sent;
            // any other value ends the session.
            if (result > 0) { //进入房间成功即发送消息
                presenter.sendMessageToIm();
            } else {
                ToastUtil.showToastShort(mContext, "进入房间失败，请重新审方");
                leave();
            }
        }

        @Override
        public void onExitRoom(int reason) {
            Log.d(TAG, "onExitRoom = " + reason);
            // Only reason 1 ends the session here; other exit reasons are just logged.
            if (reason == 1) {
                //强制停止
                ToastUtil.showToastShort(mContext, "执业药师已下线");
                leave();
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String id, int reason) {
            ToastUtil.showToastShort(mContext, "职业药师结束审方");
            // Any remote user leaving ends the session, whatever the reason code.
            leave();
        }

        @Override
        public void onUserVideoAvailable(String id, boolean available) {
            Log.d(TAG, "onUserVideoAvailable userId " + id + " available " + available);
            refreshRemoteVideoViews(id, available);
            // Any change in remote video availability stops the polling timer, whether the video
            // appears or disappears.
            stopTimer();
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            Toast.makeText(mContext, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
            // Every error is shown as a toast, but only code -3301 also ends the session.
            if (errCode == -3301) {
                leave();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; confirming calls leave() and the negative
     * button only closes the dialog.
     */
    private void exitAlert(){
        new AlertDialog.Builder(this)
                .setTitle("退出")
                .setMessage("您确认退出吗?")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> leave())
                .setNegativeButton("再想想", null)
                .show();
    }

}
