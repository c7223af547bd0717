/*
 * Runs a video consultation between the user and a doctor over the AliRtc engine. Launch extras
 * supply the doctor's name, picture, id, a call-type flag and the room's auth info as JSON. Once
 * camera and microphone rights are granted, the engine is created, the local preview is started
 * and the channel is joined. The doctor's waiting count is then queried through the presenter,
 * with a new query five seconds after each answer, until the doctor comes online. Engine callbacks
 * switch to the UI thread to update the title, show the doctor's camera in the remote view, and
 * close the screen when the doctor leaves or the channel is left. The stop button and back key ask
 * for confirmation and cancel the room through the presenter, and every exit ends in
 * stopRtcAndFinish.
 */
package com.evdevio.prescription.store.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.event.AgainVideoChatEvent;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.presenter.VideoChatPresenter;
import com.evdevio.prescription.store.receive.HeadsetReceive;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.CacheUtil;
import com.library.utils.EventUtil;
import com.library.utils.ImageLoaderUtil;
import com.library.utils.JsonUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.sdk.SophonSurfaceView;

public class VideoChatActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.video_chat_doctor)
    private TextView doctorNameTextView;
    @BindView(R.id.video_chat_title)
    private TextView doctorTitle;
    @BindView(R.id.video_chat_stop_btn)
    private Button stopBtn;
    @BindView(R.id.video_chat_checkbox)
    private CheckBox checkBox;
    @BindView(R.id.video_chat_head)
    private ImageView doctorHead;
    @BindView(R.id.video_chat_wait_num)
    private TextView waitNum;
    @BindView(R.id.sf_local_view)
    private SophonSurfaceView localView;
    @BindView(R.id.sf_remote_view)
    private SophonSurfaceView remoteView;
    /**
     * Created lazily by startTimer and nulled by stopTimer, because a cancelled java.util.Timer
     * accepts no new tasks.
     */
    private Timer timer;
    /**
     * Read with getLong, so it is 0 when the extra is missing; it is sent with every wait-count
     * query and in the cancel-room parameters.
     */
    private Long doctorId;
    /**
     * Null until joinChannel runs; requestPermission checks it so the channel is joined only once.
     */
    private String channel;

    private AliRtcAuthInfo authInfo;
    /**
     * Taken from the callOne extra; it chooses which AgainVideoChatEvent type onCancelRoomResult
     * posts when reset is set.
     */
    private boolean callOne;
    /**
     * Written by cancelRoom before the presenter call and read in onCancelRoomResult to decide
     * whether a follow-up event is posted.
     */
    private boolean reset;
    /**
     * Null before both rights are granted and after stopRtcAndFinish; methods that call it
     * directly must only run in between.
     */
    private AliRtcEngine rtc;
    private HeadsetReceive receive = null;
    private VideoChatPresenter presenter = null;
    /**
     * One map reused for every cancel-room request; getCancelRoomParams clears it before filling
     * it again.
     */
    private Map<String, Object> params = new HashMap<>();
    private String TAG = VideoChatActivity.class.getName();

    @Override
    public int initContentView() {
        return R.layout.video_chat_layout;
    }

    @Override
    public void initListener() {
        stopBtn.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // Any exception during setup is shown as a short toast, and the screen stays open.
        try {
            presenter = new VideoChatPresenter(new VideoChatInteractCallBack());
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                String doctorImg = extras.getString("doctorImg");
                String doctorName = extras.getString("doctorName");
                if (!StringUtil.isEmpty(doctorName)) {
                    doctorNameTextView.setText(doctorName);
                }
                doctorId = extras.getLong("doctorId");
                callOne = extras.getBoolean("callOne");
                if (!StringUtil.isEmpty(doctorImg)) {
                    ImageLoaderUtil.loadImageFormUrl(this, doctorImg, doctorHead);
                }
                if (!StringUtil.isEmpty(doctorName)) {
                    doctorTitle.setText("等待医生问诊中");
                }
                String json = extras.getString("authInfo");
                // If string2Obj yields null, no engine, headset receiver or channel is set up and
                // only the doctor details are shown.
                authInfo = JsonUtil.string2Obj(json, AliRtcAuthInfo.class);
                if (authInfo != null) {
                    // initRtc either builds the engine or, when rights are missing, starts the
                    // permission request; the headset receiver is registered in both cases.
                    initRtc();
                    initReceive();
                    // Without camera and microphone rights there is no engine yet; the channel is
                    // then joined once requestPermission has them granted.
                    if (rtc != null) {
                        joinChannel(authInfo);
                        presenter.waitNum(doctorId);
                    }
                }
            }
        } catch (Exception e) {
            ToastUtil.showToastShort(this, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this.mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.mContext);
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // One-shot task on the Timer's own thread: each wait-count answer calls startTimer again,
        // so queries repeat five seconds after the previous answer rather than at a fixed rate.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                presenter.waitNum(doctorId);
            }
        }, 5000);
    }

    /**
     * Cancels any pending query; nulling the field lets the next startTimer create a fresh Timer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Builds the engine once and attaches both callback objects before it is used; later calls
     * reuse it and only rebind the local view and restart the preview. Without rights it shows a
     * notice, requests them and leaves rtc null.
     */
    private void initRtc() {
        if (checkCamera()) {
            if (rtc == null) {
                AliRtcEngine.setH5CompatibleMode(1);
                rtc = AliRtcEngine.getInstance(getApplicationContext());
                rtc.setRtcEngineEventListener(eventListener);
                rtc.setRtcEngineNotify(rtcNotify);
            }
            initLocalView();
            startPreview();
        } else {
            ToastUtil.showToastLong(this, "为了您正常使用，请先允许相机与麦克风权限！");
            requestPermission();
        }
    }

    private void initLocalView() {
        // With a transparent format and both Z-order flags off, the local surface stays in the
        // normal view layer instead of above the window.
        localView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        localView.setZOrderOnTop(false);
        localView.setZOrderMediaOverlay(false);
        AliRtcEngine.AliVideoCanvas localViewCanvas = new AliRtcEngine.AliVideoCanvas();
        localViewCanvas.view = localView;
        localViewCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        rtc.setLocalViewConfig(localViewCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
    }

    /**
     * Sets audio publishing from the flag, always enables camera, screen and camera-simulcast
     * publishing, and then publishes in one call.
     */
    private void pushAudio(boolean push) {
        rtc.configLocalAudioPublish(push);
        rtc.configLocalCameraPublish(true);
        rtc.configLocalScreenPublish(true);
        rtc.configLocalSimulcast(true, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        rtc.publish();
    }

    private void startPreview() {
        try {
            // A failing preview is only logged, so setup still goes on to join the channel.
            rtc.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for wired headset plugs and Bluetooth headset connection changes; the same receiver
     * is switched to handsfree when the doctor's track arrives, and it is unregistered in
     * onDestroy.
     */
    private void initReceive() {
        receive = new HeadsetReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(receive, intentFilter);
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == R.id.video_chat_stop_btn) {
            // Polling stops as soon as the confirmation dialog opens, before the user picks a
            // button.
            stopTimer();
            exitAlert();
        }
    }

    private void joinChannel(AliRtcAuthInfo authInfo) {
        if (authInfo != null) {
            // A set channel marks the channel as joined.
            channel = authInfo.getConferenceId();
            // Auto publish and subscribe are switched on before joining, so local tracks go out
            // and the doctor's tracks come in without explicit publish or subscribe calls.
            rtc.setAutoPublishSubscribe(true, true);
            rtc.joinChannel(authInfo, authInfo.getUserId());
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the screen directly; it takes the same confirm-and-cancel
        // path as the stop button.
        stopTimer();
        exitAlert();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        params = null;
        presenter.onDestroy();
        // The receiver exists only when auth info was parsed, hence the null check.
        if (receive != null) {
            unregisterReceiver(receive);
        }
        // Leaves the channel and stops the engine if no leave path did so, and stops the timer.
        stopRtcAndFinish();
    }

    private class VideoChatInteractCallBack implements MyInteract {

        @Override
        public Map<String, Object> getCancelRoomParams() {
            // Clearing first keeps keys from an earlier request out; the same map instance is
            // returned each time.
            params.clear();
            params.put("doctorId", doctorId);
            // The room's conference id, also when the channel was never joined (rights denied).
            params.put("channel", authInfo == null ? null : authInfo.getConferenceId());
            return params;
        }

        @Override
        public void onCancelRoomResult(Map<String, Object> response) {
            // The engine is torn down and the screen closed before any follow-up event is posted;
            // with reset set, "assign" is posted when callOne is true and "simple" otherwise.
            stopRtcAndFinish();
            if (reset) {
                if (callOne) {
                    EventUtil.post(new AgainVideoChatEvent("assign"));
                } else {
                    EventUtil.post(new AgainVideoChatEvent("simple"));
                }
            }
        }

        @Override
        public void onWaitNumResult(String waitNum) {
            VideoChatActivity.this.waitNum.setVisibility(View.VISIBLE);
            VideoChatActivity.this.waitNum.setText("当前问诊人数:  " + waitNum);
            // Each answer re-arms the five-second one-shot timer, which keeps the polling going
            // until stopTimer runs.
            startTimer();
        }

        @Override
        public Context bindContext() {
            return VideoChatActivity.this.mContext;
        }
    }

    /**
     * 创建 videocanvas
     */
    private AliRtcEngine.AliVideoCanvas createCanvas(AliRtcEngine.AliVideoCanvas videoCanvas) {
        // Keeps the remote user's canvas if it already has a view; otherwise shows both views and
        // builds a canvas on remoteView that clips to fill and mirrors only the front camera.
        if (videoCanvas == null || videoCanvas.view == null) {
            remoteView.setVisibility(View.VISIBLE);
            localView.setVisibility(View.VISIBLE);
            videoCanvas = new AliRtcEngine.AliVideoCanvas();
            videoCanvas.view = remoteView;
            videoCanvas.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
            videoCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeClip;
        }
        return videoCanvas;
    }

    private void updateRemoteDisplay(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        try {
            // Empty ids and users the engine does not know are ignored, and only the camera track
            // is bound, so an audio-only notice changes no view; errors are logged and swallowed.
            if (!TextUtils.isEmpty(uid)) {
                AliRtcRemoteUserInfo userInfo = rtc.getUserInfo(uid);
                if (userInfo == null) {
                    return;
                }
                //先更新单个画面显示的信息
                AliRtcEngine.AliVideoCanvas canvas = userInfo.getCameraCanvas();
                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    canvas = createCanvas(canvas);
                    rtc.setRemoteViewConfig(canvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNetStatus(AliRtcEngine.AliRtcNetworkQuality quality) {
        // Runs on the UI thread and maps each network-quality value to its own short toast.
        runOnUiThread(() -> {
            switch (quality) {
                case Network_Good:
                    ToastUtil.showToastShort(VideoChatActivity.this.mContext, "网络信号良好");
                    break;
                case Network_Bad:
                    ToastUtil.showToastShort(VideoChatActivity.this.mContext, "网络信号差");
                    break;
                case Network_Poor:
                    ToastUtil.showToastShort(VideoChatActivity.this.mContext, "网络信号弱");
                    break;
                case Network_VeryBad:
                    ToastUtil.showToastShort(VideoChatActivity.this.mContext, "网络信号较差");
                    break;
                case Network_Disconnected:
                    ToastUtil.showToastShort(VideoChatActivity.this.mContext, "网络信号断开");
                    break;
                case Network_Unknow:
                    ToastUtil.showToastShort(VideoChatActivity.this.mContext, "无网络信号");
                    break;
                case Network_Excellent:
                    ToastUtil.showToastShort(VideoChatActivity.this.mContext, "网络信号优秀");
                    break;
            }
        });
    }

    /**
     * Both callback objects are detached before leaving and rtc is then nulled, so a second call,
     * from onDestroy or a later callback, skips the engine block and only stops the timer and
     * finishes.
     */
    private void stopRtcAndFinish() {
        if (rtc != null) {
            rtc.setRtcEngineNotify(null);
            rtc.setRtcEngineEventListener(null);
            rtc.stopPreview();
            rtc.leaveChannel();
            rtc = null;
        }
        stopTimer();
        finish();
    }

    /**
     * 检查相机权限
     */
    private boolean checkCamera() {
        // checkPermission returns true when a right is missing, so this returns false if either
        // the camera or the microphone is not granted.
        if (checkPermission(Manifest.permission.CAMERA) || checkPermission(Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(getApplicationContext(), "需要开启相机与麦克风权限才可进行视频", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkPermission(String permission) {
        // Starts as missing, so a RuntimeException from the check counts as not granted.
        boolean missPermission = true;
        try {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                missPermission = false;
            }
        } catch (RuntimeException e) {
            return missPermission;
        }
        return missPermission;
    }

    private AliRtcEngineNotify rtcNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteTrackAvailableNotify(String videoId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            // Once the doctor's track is live, the title changes, the camera is bound, audio
            // switches to handsfree and the cached preFill preferences are cleared.
            VideoChatActivity.this.runOnUiThread(() -> {
                doctorTitle.setText("医生问诊中");
                updateRemoteDisplay(videoId, audioTrack, videoTrack);
                receive.setHandsfree();
                CacheUtil.clearSp(mContext, "preFill");
                ToastUtil.showToastShort(VideoChatActivity.this.mContext, "医生已接入");
            });
        }

        @Override
        public void onBye(int i) {
            Log.v(TAG, "onBye");
        }

        @Override
        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
            Log.i(VideoChatActivity.class.getName(), "onSubscribeChangedNotify = " + s);
        }

        @Override
        public void onRemoteUserOnLineNotify(String s) {
            // Once the doctor is online the wait-count polling is no longer needed. The timer is
            // stopped on the UI thread, where it is also re-armed.
            VideoChatActivity.this.runOnUiThread(() -> {
                stopTimer();
                waitNum.setVisibility(View.GONE);
                doctorTitle.setText("医生接入中");
                ToastUtil.showToastShort(VideoChatActivity.this.mContext, "医生接入中");
            });
        }

        @Override
        public void onRemoteUserOffLineNotify(String s) {
            // When the doctor goes offline the screen closes through stopRtcAndFinish, without a
            // cancel-room request.
            VideoChatActivity.this.runOnUiThread(() -> {
                doctorTitle.setText("医生下线");
                ToastUtil.showToastShort(VideoChatActivity.this.mContext, "医生下线了");
                VideoChatActivity.this.stopRtcAndFinish();
            });
        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstPacketReceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {

        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] statusInfo, int state) {

        }
    };

    private AliRtcEngineEventListener eventListener = new AliRtcEngineEventListener() {
        @Override
        public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

        }

        @Override
        public void onLeaveChannelResult(int result) {
            // Leaving the channel closes the screen; the teardown runs on the UI thread like the
            // other callbacks that touch views.
            VideoChatActivity.this.runOnUiThread(() -> {
                ToastUtil.showToastLong(VideoChatActivity.this.mContext, "结束问诊");
                VideoChatActivity.this.stopRtcAndFinish();
            });
        }

        @Override
        public void onOccurWarning(int result) {
            Log.i(TAG, "onOccurWarning " + result);
        }

        @Override
        public void onOccurError(int error) {
            // Errors are routed to processOccurError, which acts on only one code.
            processOccurError(error);
        }

        @Override
        public void onConnectionLost() {

        }

        @Override
        public void onTryToReconnect() {

        }

        @Override
        public void onConnectionRecovery() {

        }

        @Override
        public void onJoinChannelResult(int result) {

        }

        @Override
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {

        }

        @Override
        public void onPerformanceLow() {

        }

        @Override
        public void onPermormanceRecovery() {

        }
    };

    private void processOccurError(int error) {
        // Only the listed error code opens the timeout dialog; every other code is ignored.
        switch (error) {
            case 16908812:
                noSessionExit(error);
                break;
        }
    }

    private void noSessionExit(int error) {
        // The dialog is built inside runOnUiThread. Confirming goes through onBackPressed, so the
        // exit confirmation appears next, and the room is cancelled only after that second
        // confirm.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle("ErrorCode : " + error)
                .setMessage("网络超时，请退出房间")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    onBackPressed();
                })
                .create()
                .show());
    }

    private void cancelRoom(boolean reset) {
        // Stores reset for onCancelRoomResult, then asks the presenter to cancel; shutdown waits
        // for that result.
        this.reset = reset;
        presenter.cancelRoom();
    }

    private void exitAlert() {
        // The dialog cannot be dismissed by outside taps or the back key; only the positive button
        // cancels the room, with reset false.
        new AlertDialog.Builder(this)
                .setTitle("退出")
                .setMessage("您确认退出吗?")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    cancelRoom(false);
                })
                .setNegativeButton("再想想", null)
                .show();
    }

    private void requestPermission() {
        // requestEach emits once per permission, so initRtc can run several times; the engine is
        // built only once camera and microphone are both granted, and the channel null check
        // limits the join and first wait query to one.
        new RxPermissions(this).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA).subscribe(permission -> {
            if (permission.granted) {
                initRtc();
                if (rtc != null && channel == null) {
                    joinChannel(authInfo);
                    presenter.waitNum(doctorId);
                }
            } else if (permission.shouldShowRequestPermissionRationale) {
                // A denial that may still be explained calls initRtc again, which, while rights
                // are missing, shows the notice and requests them anew.
                initRtc();
            } else {
                // A permanent denial only shows a notice; no engine is built and the screen stays
                // open without a channel.
                new AlertDialog.Builder(this)
                        .setTitle("权限声明")
                        .setMessage("您拒绝了视频相关权限，您将无法正常与医生视频，请到应用设置中允许权限.")
                        .show();
            }
        });
    }
}
