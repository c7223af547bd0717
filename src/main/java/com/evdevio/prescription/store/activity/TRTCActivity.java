/*
 * Runs a patient's video consultation with a doctor using the Tencent TRTC SDK. On creation it
 * parses the "RtcParam" JSON extra into auth, fills the doctor header and checks runtime
 * permissions. Once every permission is granted, it enters the room, starts the microphone and
 * camera, and applies beauty and encoder settings. TRTCCloudImplListener turns SDK events into UI
 * changes or calls to leave(). leave() asks the presenter to end the session, and the presenter
 * answers through VideoChatCallBack, which tears down the SDK and then shows an evaluation dialog
 * or finishes. auth, mTRTCCloud and isStartVideo are shared by the activity and both inner
 * classes.
 */
package com.evdevio.prescription.store.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.Auth2Response;
import com.evdevio.prescription.store.presenter.VideoChatPresenter;
import com.evdevio.prescription.store.receive.NetWorkStateReceiver;
import com.evdevio.prescription.store.widget.EvaluateDialog;
import com.library.base.BaseActivity;
import com.library.utils.CacheUtil;
import com.library.utils.ImageLoaderUtil;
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

/**
 * 视频通话界面
 */

public class TRTCActivity extends BaseActivity {

    private final static String TAG                           = "TRTCActivity";
    /**
     * Request code tagged on the permission request, so onRequestPermissionsResult only handles
     * its own answer.
     */
    private final static int    REQ_PERMISSION_CODE           = 0x1000;
    // 默认分辨率和码率
    public final static  int    VIDEO_FPS                     = 15;
    public final static  int    RTC_VIDEO_BITRATE             = 900;
    // 美颜方式
    public final static  int    BEAUTY_STYLE_SMOOTH           = 0;
    public final static  int    BEAUTY_STYLE_NATURE           = 1;
    /**
     * The SDK singleton; it is null until enterRoom and set back to null by exitSDKRoom, which is
     * why exitSDKRoom checks it first.
     */
    private              TRTCCloud mTRTCCloud;
    /**
     * Counts granted entries within a single permission callback; it is reset to 0 at the end of
     * that callback.
     */
    private              int         mGrantedCount = 0;
    private TXCloudVideoView mRemotePreviewView;
    private TXCloudVideoView mLocalPreviewView;
    /**
     * Parsed in init and read later by the listener and callback classes; leave() treats null as
     * "no session to close".
     */
    private              Auth2Response auth;
    private VideoChatPresenter presenter;
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Becomes true the first time remote video is available; leaveRoomResult reads it to decide
     * whether to offer the evaluation dialog, then clears it.
     */
    private boolean                 isStartVideo = false;
    private TextView                doctorTitle;


    @Override
    public int initContentView() {
        return R.layout.trtc_layout;
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onNoDoubleClick(View v) {
    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // init must come first because enterRoom reads auth and mLocalPreviewView. When
        // permissions are missing, checkPermission starts a request and room entry waits for
        // onRequestPermissionsResult.
        init();
        if (checkPermission()) {
            enterRoom();
        }
    }

    @Override
    protected void onResume() {
        // The receiver is built once, registered on every resume and unregistered in onPause, so
        // it listens for connectivity changes only while the screen is in the foreground.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, intentFilter);
        MobclickAgent.onResume(mContext);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(mContext);
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is shut down before the SDK room is left; exitSDKRoom tolerates an SDK
        // that leaveRoomResult has already released.
        presenter.onDestroy();
        exitSDKRoom();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    mGrantedCount++;
                }
            }
            // Every requested permission must be granted. For example, with 3 requested and 2
            // granted, 2 != 3, so the denial branch runs.
            if (mGrantedCount == permissions.length) {
                // Re-running init re-parses auth and builds a fresh presenter before the room is
                // entered.
                init();
                enterRoom();
            } else {
                Toast.makeText(this, getString(R.string.rtc_permisson_error_tip), Toast.LENGTH_SHORT).show();
                // Finishes after 3 s so the denial toast can be read. The TimerTask runs on the
                // Timer's own thread, not the UI thread, and ends that thread after it.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                        timer.cancel();
                    }
                }, 3000);
            }
            // Reset so that a later request counts from zero.
            mGrantedCount = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the same confirmation dialog as the stop button instead of
        // finishing immediately.
        exitAlert();
    }

    private void init() {
        Intent intent = getIntent();
        // Requires the launching intent to carry extras with a parsable "RtcParam"; auth is
        // dereferenced below without a null check.
        String rtcParam = intent.getExtras().getString("RtcParam");
        auth = JsonUtil.string2Obj(rtcParam, Auth2Response.class);
        mRemotePreviewView = findView(R.id.trtc_tc_cloud_view_main);
        mLocalPreviewView = findViewById(R.id.trtc_tc_cloud_view_child);
        ImageView head = findViewById(R.id.video_chat_head);
        doctorTitle = findViewById(R.id.video_chat_title);
        // Placeholder title, replaced by refreshRemoteVideoViews once the remote video state
        // changes.
        doctorTitle.setText("等待医生问诊中");
        TextView doctor = findViewById(R.id.video_chat_doctor);
        // The avatar and name are only overwritten when the server supplied them; otherwise the
        // layout defaults stay.
        if (!StringUtil.isEmpty(auth.doctorUrl)) {
            ImageLoaderUtil.loadImageFormUrl(this, auth.doctorUrl, head);
        }
        if (!StringUtil.isEmpty(auth.doctorName)) {
            doctor.setText(auth.doctorName);
        }
        findViewById(R.id.video_chat_stop_btn).setOnClickListener(view -> exitAlert());

        // The presenter reports back through VideoChatCallBack, which supplies request parameters
        // and receives results.
        presenter = new VideoChatPresenter(new VideoChatCallBack());
    }

    private void enterRoom() {
        // The listener is attached before enterRoom so that the onEnterRoom result is delivered to
        // it.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener());
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // sdkAppId and roomId arrive as strings, and a non-numeric value throws
        // NumberFormatException here.
        params.sdkAppId = Integer.parseInt(auth.sdkAppId);
        params.userId = auth.userId;
        params.roomId = Integer.parseInt(auth.roomId);
        params.userSig = auth.userSig;
        // The anchor role lets this user publish their own audio and video, not just watch.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        mTRTCCloud.startLocalAudio(2);
        // The first argument selects the front camera; the local preview goes into the small child
        // view.
        mTRTCCloud.startLocalPreview(true, mLocalPreviewView);
        TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
        beautyManager.setBeautyStyle(BEAUTY_STYLE_NATURE);
        beautyManager.setBeautyLevel(5f);
        beautyManager.setWhitenessLevel(1f);
        // Encoder settings use the file's constants (15 fps, bitrate 900) in portrait mode; the
        // resolution value is passed through unchanged.
        TRTCCloudDef.TRTCVideoEncParam videoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        videoEncParam.videoResolution = 62;
        videoEncParam.videoFps = VIDEO_FPS;
        videoEncParam.videoBitrate = RTC_VIDEO_BITRATE;
        videoEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(videoEncParam);
    }

    /**
     * 更新显示每路用户的状态
     */
    private void refreshRemoteVideoViews(String userID, boolean available) {
        // Available video marks the call as connected and binds that user's main stream to the
        // large view; unavailable video stops only that user's view.
        if (available) {
            isStartVideo = true;
            doctorTitle.setText("已接通");
            mTRTCCloud.startRemoteView(userID, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mRemotePreviewView);
        } else {
            doctorTitle.setText("已断开");
            mTRTCCloud.stopRemoteView(userID);
        }
        // The "preFill" cache is cleared on every availability change, whichever way it went.
        CacheUtil.clearSp(mContext, "preFill");
    }

    //检查并申请存储、相机和录音权限
    private boolean checkPermission() {
        // Below Android M, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> reqPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // With nothing missing, the caller enters the room at once. Otherwise false defers
            // entry to the permission callback.
            if (reqPermissions.size() == 0) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        reqPermissions.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Capture and remote rendering stop before exitRoom, and the listener is detached afterwards
     * so no further callbacks reach this activity.
     */
    private void exitSDKRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.stopAllRemoteView();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
            mTRTCCloud = null;
        }

        // The shared instance is destroyed even when mTRTCCloud is already null.
        TRTCCloud.destroySharedInstance();
    }

    private void leave() {
        // With a session, the activity does not finish here; it finishes later in leaveRoomResult
        // after the presenter replies.
        if (auth != null) {
            presenter.leaveRoom();
        } else {
            finish();
        }
    }

    // 退出弹窗
    private void exitAlert() {
        // Not cancelable, so only the two buttons close it; the negative button has no listener
        // and just dismisses.
        new AlertDialog.Builder(this)
                .setTitle("退出")
                .setMessage("您确认退出吗?")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> leave())
                .setNegativeButton("再想想", null)
                .show();
    }

    private class TRTCCloudImplListener extends TRTCCloudListener {
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            ToastUtil.showToastShort(mContext, "医生已接诊");
        }

        /**
         * {@link TRTCCloudListener#onEnterRoom}
         */
        @Override
        public void onEnterRoom(long result) {
            // A positive result means the room was entered. It triggers the refresh message to the
            // doctor, whose target comes from sendMessageToImParams.
            if (result > 0) {
                presenter.sendMessageToIm();
            } else {
                ToastUtil.showToastShort(mContext, "进入房间失败，请重新问诊");
                leave();
            }
        }


        @Override
        public void onExitRoom(int reason) {
            Log.d(TAG, "onExitRoom = " + reason);
            // Only reason 1 ends the consultation; other reasons are only logged.
            if (reason == 1) {
                ToastUtil.showToastShort(mContext, "医生已下线");
                leave();
            }
        }


        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // Any remote user leaving ends the consultation, whatever the reason code.
            ToastUtil.showToastShort(mContext, "医生结束问诊");
            leave();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.d(TAG, "onUserVideoAvailable userId " + userId + " available " + available);
            refreshRemoteVideoViews(userId, available);
        }

        //错误通知监听，错误通知意味着SDK不能继续运行
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            // Every error is shown to the user, but only the code below leads to leaving.
            Toast.makeText(mContext, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
            //进房失败时离开房间
            if (errCode == -3301) {
                leave();
            }
        }

    }


    private class VideoChatCallBack implements MyInteract {

        @Override
        public Map<String, Object> sendMessageToImParams() {
            Map<String, Object> map = new HashMap<>();
            map.put("toUserId", auth.doctorUserId);
            // Payload is a JSON string with type "__refresh__", addressed to auth.doctorUserId.
            map.put("text", "{\"type\":\"__refresh__\"}");
            return map;
        }

        @Override
        public void sendMessageToImResult(Map<String, Object> result) {
            // Only a null result is treated as failure; any non-null map is ignored.
            if (result == null) {
                ToastUtil.showToastShort(mContext, "未接通医生，请重新问诊");
                leave();
            }
        }

        @Override
        public void onWaitNumResult(String waitNum) {

        }

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> leaveRoomParams() {
            Map<String, Object> map = new HashMap<>();
            // The presenter's leave request is keyed by the room and task from auth.
            map.put("roomId", auth.roomId);
            map.put("taskId", auth.taskId);
            return map;
        }


        @Override
        public void leaveRoomResult() {
            // The SDK is released before the dialog, so the camera and microphone stop while the
            // user rates.
            exitSDKRoom();
            ToastUtil.showToastShort(mContext, "问诊结束");
            // Evaluation is offered only if remote video ever started. Both dialog outcomes finish
            // the activity, and the doctor id is supplied lazily through the lambda.
            if (isStartVideo) {
                new EvaluateDialog(bindContext(), new EvaluateDialog.EvaluateCallback() {
                    @Override
                    public void onEvaluateDo() {
                        finish();
                    }

                    @Override
                    public void onEvaluateDismiss() {
                        finish();
                    }
                }, ()->auth.doctorId).show();
            } else {
                finish();
            }
            // Cleared so a repeated leaveRoomResult will not show the dialog again.
            isStartVideo = false;
        }

    }
}
