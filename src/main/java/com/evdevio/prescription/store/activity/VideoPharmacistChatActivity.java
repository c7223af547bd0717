/*
 * Runs a video session in which a pharmacist reviews the user's prescription over the AliRtc
 * engine. onCreateView reads the pharmacist id, the prescription number and a JSON auth info from
 * the intent extras. With parsed auth info it creates the engine, starts the local preview,
 * registers a headset receiver and joins the channel, or leaves the join to requestPermission if
 * camera or microphone rights are missing. Engine callbacks post their view and toast work to the
 * UI thread, binding the remote video and updating the title as the pharmacist comes and goes.
 * Leaving goes through a confirmation dialog and presenter.cancelPharmacistRoom; stopRtcAndFinish
 * is reached from the cancel result, from remote unpublish or offline, from the leave result or
 * from onDestroy, and it detaches listeners, leaves the channel, drops the engine and finishes.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.presenter.VideoChatPresenter;
import com.evdevio.prescription.store.receive.HeadsetReceive;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.JsonUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;
import org.webrtc.sdk.SophonSurfaceView;

/**
 * Clicks on views that have this activity as listener arrive in onNoDoubleClick, which the base
 * class declares; the checkbox listener is registered but its handler does nothing.
 */
public class VideoPharmacistChatActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.video_chat_stop_btn)
    private Button stopBtn;

    @BindView(R.id.sf_local_view)
    private SophonSurfaceView localView;
    @BindView(R.id.sf_remote_view)
    private SophonSurfaceView remoteView;

    @BindView(R.id.video_chat_checkbox)
    private CheckBox checkBox;

    @BindView(R.id.video_chat_title)
    private TextView doctorTitle;

    @BindView(R.id.video_chat_no)
    private TextView noTextView;

    /**
     * Created and registered only when the auth info parses; onDestroy unregisters it only if
     * non-null, and onRemoteTrackAvailableNotify uses it to switch to handsfree.
     */
    private HeadsetReceive receive = null;
    /**
     * Null until initRtc finds camera and microphone granted, and null again after
     * stopRtcAndFinish; the join and teardown paths check it.
     */
    private AliRtcEngine rtc;
    private VideoChatPresenter presenter = null;
    /**
     * Single map reused by getCancelRoomParams, which clears and refills it on each call;
     * onDestroy sets it to null.
     */
    private Map<String, Object> params = new HashMap<>();
    private String TAG = VideoPharmacistChatActivity.class.getName();

    //用于向mInteraction传递执业药师的需要的参数
    private Long pharmacistId;
    /**
     * Null until joinChannel runs; requestPermission checks it so that a later grant event does
     * not join a second time.
     */
    private String channel;

    /**
     * Parsed from the authInfo extra and kept so that a deferred join after a permission grant and
     * the cancel request can both use it.
     */
    private AliRtcAuthInfo authInfoObj;

    //处方编号
    private String no;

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
        try {
            presenter = new VideoChatPresenter(new VideoChatInteractCallBack());
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String doctorName = bundle.getString("pharmacistName");
                // getLong returns 0 when the key is absent, so a missing id reaches the cancel
                // request as 0 rather than null.
                pharmacistId = bundle.getLong("pharmacistId");
                no = bundle.getString("no");
                // The name itself is never shown; a non-empty name only switches the title to the
                // fixed waiting text.
                if (!StringUtil.isEmpty(doctorName)) {
                    doctorTitle.setText("等待执业药师审方中");
                }
                //获取认证信息
                String authInfo = bundle.getString("authInfo");
                //将json字符串反序列化为AliRtcAuthInfo
                authInfoObj = JsonUtil.string2Obj(authInfo, AliRtcAuthInfo.class);
                // If the JSON does not yield an object, no engine, receiver or join is set up, and
                // the screen only offers the stop button.
                if (authInfoObj != null) {
                    initRtc();
                    initReceive();
                    // Without camera and microphone rights there is no engine yet; the channel is
                    // then joined once requestPermission has them granted.
                    if (rtc != null) {
                        joinChannel(authInfoObj);
                    }
                }
            }
            stopBtn.setText(getString(R.string.finish_video_btn_sf_text));
        } catch (Exception e) {
            // Any exception in setup is shown as a short toast, and the activity stays open.
            ToastUtil.showToastShort(VideoPharmacistChatActivity.this, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计页面
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPause(mContext);
    }

    //加入频道之前创建配置好的rtc
    private void initRtc() {
        // checkCamera has already shown its own short toast; this adds a long one, asks for the
        // rights and returns with rtc still null, so onCreateView skips the join.
        if (!checkCamera()) {
            ToastUtil.showToastLong(VideoPharmacistChatActivity.this, "为了您正常使用，请先允许相机与麦克风权限！");
            requestPermission();
            return;
        }
        // The null check keeps a single engine across repeated calls from the permission callback,
        // while the view setup and preview below still rerun on each call.
        if (rtc == null) {
            //设置h5兼容模式
            AliRtcEngine.setH5CompatibleMode(1);
            rtc = AliRtcEngine.getInstance(getApplicationContext());
            rtc.setRtcEngineEventListener(eventListener);
            rtc.setRtcEngineNotify(rtcNotify);
        }
        initLocalView();
        startPreview();
    }

    //配置自己的画布
    private void initLocalView() {
        // Both z-order flags are off, so the local surface stays in the default layer rather than
        // being drawn over other surfaces.
        localView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        localView.setZOrderOnTop(false);
        localView.setZOrderMediaOverlay(false);
        AliRtcEngine.AliVideoCanvas canvas = new AliRtcEngine.AliVideoCanvas();
        canvas.view = localView;
        canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        rtc.setLocalViewConfig(canvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
    }

    private void pushAudio(boolean push) {
        rtc.configLocalAudioPublish(push);
        rtc.configLocalCameraPublish(true);
        rtc.configLocalScreenPublish(true);
        rtc.configLocalSimulcast(true, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        rtc.publish();
    }

    private void startPreview() {
        try {
            // A preview failure is only printed, so the session carries on without local video.
            rtc.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for wired headset plugs and Bluetooth headset connection changes; it is registered
     * at most once per onCreateView and released in onDestroy.
     */
    private void initReceive() {
        receive = new HeadsetReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(receive, filter);
    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            // Only the stop button is handled, and it asks for confirmation instead of leaving at
            // once.
            case R.id.video_chat_stop_btn:
                exitAlert();
                break;
            default:
                break;
        }
    }


    private void joinChannel(AliRtcAuthInfo authInfo) {
        if (authInfo != null) {
            // A set channel marks the channel as joined.
            channel = authInfo.getConferenceId();

            rtc.setAutoPublish(true, true);
            rtc.joinChannel(authInfo, authInfo.getUserId());
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it opens the same confirmation dialog as the stop button.
        exitAlert();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        params = null;
        // Null when the auth info never parsed, because the receiver is only created in that case.
        if (receive != null) {
            unregisterReceiver(receive);
        }
        presenter.onDestroy();
        // Leaves the channel and stops the engine if no leave path did so.
        stopRtcAndFinish();
    }


    private AliRtcEngine.AliVideoCanvas createCanvas(AliRtcEngine.AliVideoCanvas canvas) {
        // A remote user with no camera canvas, or a canvas without a view, gets a new one bound to
        // remoteView with front-only mirroring and clip rendering, and both surfaces are made
        // visible; an existing canvas with a view is returned unchanged.
        if (null == canvas || null == canvas.view) {
            remoteView.setVisibility(View.VISIBLE);
            localView.setVisibility(View.VISIBLE);
            canvas = new AliRtcEngine.AliVideoCanvas();
            canvas.view = remoteView;
            canvas.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
            canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeClip;
        }
        return canvas;
    }

    /**
     * Posted to the UI thread; it does nothing when the engine no longer knows uid, and only the
     * camera video track is bound, so the audio track argument has no effect.
     */
    private void updateRemoteDisplay(final String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        runOnUiThread(() -> {
            AliRtcRemoteUserInfo remoteUserInfo = rtc.getUserInfo(uid);
            if (remoteUserInfo == null) {
                return;
            }
            AliRtcEngine.AliVideoCanvas canvas = remoteUserInfo.getCameraCanvas();
            if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                AliRtcEngine.AliVideoCanvas aliVideoCanvas = createCanvas(canvas);
                rtc.setRemoteViewConfig(aliVideoCanvas, uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            }
        });
    }

    private void showNetStatus(AliRtcEngine.AliRtcNetworkQuality status) {
        runOnUiThread(() -> {
            switch (status) {
                case Network_Bad:
                    ToastUtil.showToastShort(mContext, "网络信号差");
                    break;
                case Network_VeryBad:
                    ToastUtil.showToastShort(mContext, "网络信号较差");
                    break;
                case Network_Poor:
                    ToastUtil.showToastShort(mContext, "网络信号弱");
                    break;
                case Network_Disconnected:
                    ToastUtil.showToastShort(mContext, "网络信号断开");
                    break;
                case Network_Good:
                    ToastUtil.showToastShort(mContext, "网络信号良好");
                    break;
                case Network_Unknow:
                    ToastUtil.showToastShort(mContext, "无网络信号");
                    break;
                case Network_Excellent:
                    ToastUtil.showToastShort(mContext, "网络信号优秀");
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Listeners are detached before stopping the preview and leaving, so engine callbacks that
     * themselves call this method are unhooked first.
     */
    private void stopRtcAndFinish() {
        if (rtc != null) {
            rtc.setRtcEngineNotify(null);
            rtc.setRtcEngineEventListener(null);
            rtc.stopPreview();
            rtc.leaveChannel();
            // With rtc cleared, a later call, such as the one from onDestroy after a leave path,
            // skips engine teardown and only calls finish.
            rtc = null;
        }

        finish();
    }

    private boolean checkCamera() {
        // Either right missing makes the result false: with the camera granted and the microphone
        // denied, the second check is true, so the toast shows and false is returned.
        boolean requestPermission = checkPermission(Manifest.permission.CAMERA)
                || checkPermission(Manifest.permission.RECORD_AUDIO);
        if (requestPermission) {
            Toast.makeText(getApplicationContext(), "需要开启相机与麦克风权限才可进行视频"
                    , Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private boolean checkPermission(String manifestPermission) {
        boolean missPermission = false;
        try {
            int grantResult = ActivityCompat.checkSelfPermission(this, manifestPermission);
            missPermission = (grantResult != PackageManager.PERMISSION_GRANTED);
        } catch (RuntimeException e) {
            // A RuntimeException during the check counts as a missing permission, so checkCamera
            // reports the rights as absent.
            return true;
        }
        return missPermission;
    }

    private void processOccurError(int errorCode) {
        // Only the single code below leads to the exit dialog; every other engine error is
        // ignored.
        switch (errorCode) {
            // 网络超时，需要退出房间
            case 16908812:
                noSessionExit(errorCode);
                break;
            default:
                break;
        }
    }

    private void noSessionExit(int errorCode) {
        // The dialog's confirm button calls onBackPressed, which opens exitAlert, so the user
        // confirms twice before the room is cancelled.
        runOnUiThread(() -> new AlertDialog.Builder(VideoPharmacistChatActivity.this)
                .setTitle("ErrorCode : " + errorCode)
                .setMessage("网络超时，请退出房间")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    onBackPressed();
                }).create().show());
    }

    private void exitAlert() {
        // It cannot be cancelled, so only its two buttons close it; the negative button just
        // dismisses the dialog, and the positive one starts cancelRoom.
        new AlertDialog.Builder(this)
                .setTitle("退出")
                .setMessage("您确认退出吗?")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> cancelRoom())
                .setNegativeButton("再想想", null)
                .show();
    }

    /**
     * 请求权限封装，加入请求权限
     */
    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one result per permission, so this subscriber can run up to four
        // times; a storage grant also reaches initRtc, which creates the engine only when both
        // camera and microphone are held.
        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA)
                .subscribe(permission -> {
                    if (permission.granted) {
                        initRtc();
                        // The channel check keeps later grant events from joining again after the
                        // first join.
                        if (rtc != null && channel == null) {
                            joinChannel(authInfoObj);
                        }
                        // `permission.name` is granted !
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // A plain denial still calls initRtc, which finds the rights missing and
                        // asks for them again.
                        initRtc();
                        // Denied permission without ask never again
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        new AlertDialog.Builder(this)
                                .setTitle("权限声明")
                                .setMessage("您拒绝了视频相关权限，您将无法正常与执业药师视频，请到应用设置中允许权限.")
                                .show();
                    }
                });
    }

    //释放执业药师资源
    private void cancelRoom() {
        // The screen is not closed here; teardown waits for onCancelRoomResult.
        presenter.cancelPharmacistRoom();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Links the presenter back to this activity by supplying the cancel parameters, receiving the
     * cancel result and providing the context.
     */
    private class VideoChatInteractCallBack implements MyInteract {

        @Override
        public Map<String, Object> getCancelRoomParams() {
            // The shared map is cleared and refilled on every call. pharmacistId is 0 when the
            // extra was missing. The channel is the room's conference id, also before joinChannel.
            params.clear();
            params.put("pharmacistId", pharmacistId);
            params.put("channel", authInfoObj == null ? null : authInfoObj.getConferenceId());
            return params;
        }

        @Override
        public void onCancelRoomResult(Map<String, Object> result) {
            // Any result, whatever the map holds, ends the session and closes the screen.
            stopRtcAndFinish();
        }

        @Override
        public Context bindContext() {
            return mContext;
        }
    }

    /**
     * Handles remote-side notifications and posts view and toast work to the UI thread; a remote
     * unpublish or the pharmacist going offline ends the local session as well.
     */
    private AliRtcEngineNotify rtcNotify = new AliRtcEngineNotify() {
        /**
         * 远端用户取消发布
         */
        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
            runOnUiThread(() -> {
                doctorTitle.setText("执业药师结束审方");
                ToastUtil.showToastLong(mContext, "执业药师结束审方");
                stopRtcAndFinish();
            });
        }

        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            runOnUiThread(() -> {
                doctorTitle.setText("执业药师接入中");
                ToastUtil.showToastShort(mContext, "执业药师接入中");
            });
        }

        /**
         * 远端用户音视频轨道变化
         */
        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
            // Binds the remote camera view first and then updates the labels; the prescription
            // number only becomes visible once a remote track is available.
            updateRemoteDisplay(uid, audioTrack, videoTrack);
            runOnUiThread(() -> {
                noTextView.setVisibility(View.VISIBLE);
                noTextView.setText("处方编号：".concat(no));
                doctorTitle.setText("执业药师审方中");
                ToastUtil.showToastShort(mContext, "执业药师已接入");
            });
            // Runs outside the posted block, on the thread that delivered the notification.
            receive.setHandsfree();
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            runOnUiThread(() -> {
                doctorTitle.setText("执业药师下线");
                ToastUtil.showToastShort(mContext, "执业药师下线了");
                stopRtcAndFinish();
            });
        }

        @Override
        public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrackstatus, AliRtcEngine.AliRtcVideoTrack videoTrackStatus) {}

        @Override
        public void onParticipantSubscribeNotify(AliSubscriberInfo[] subscriberInfo, int ret) {
        }

        @Override
        public void onParticipantUnsubscribeNotify(AliParticipantInfo[] participantInfo,
                                                   int ret) {
        }

        @Override
        public void onParticipantStatusNotify(AliStatusInfo[] subscriberInfo, int ret) {}

        @Override
        public void onBye(int code) {
            Log.v(TAG, "onBye");
        }

        @Override
        public void onFirstPacketReceived(String s, String s1, String s2, int i) {
        }

        @Override
        public void onFirstPacketSent(String s, String s1, String s2, int i) {
        }

        @Override
        public void onFirstFramereceived(String s, String s1, String s2, int i) {
        }
    };

    /**
     * Receives the results of local engine actions; only the leave, subscribe and error results do
     * anything, and the rest log or stay empty.
     */
    private AliRtcEngineEventListener eventListener = new AliRtcEngineEventListener() {
        @Override
        public void onJoinChannelResult(int result) {
            runOnUiThread(() -> {
            });
        }

        @Override
        public void onLeaveChannelResult(int result) {
            // Any leave result, success or not, shows the end toast and closes the screen.
            runOnUiThread(() -> {
                ToastUtil.showToastLong(mContext, "结束审方");
                stopRtcAndFinish();
            });
        }

        @Override
        public void onPublishResult(int result, String mTrackId) {
            Log.i(TAG, "onPublishResult " + mTrackId);
        }

        @Override
        public void onUnpublishResult(int result) {
            Log.i(TAG, "onUnpublishResult " + result);
        }

        @Override
        public void onSubscribeResult(String uid, int result, AliRtcEngine.AliRtcVideoTrack vt, AliRtcEngine.AliRtcAudioTrack at) {
            // Only a zero result binds the remote view; a failed subscription leaves it unbound.
            if (result == 0) {
                updateRemoteDisplay(uid, at, vt);
            }
        }

        @Override
        public void onConnectionLost() {}

        @Override
        public void onUnsubscribeResult(int result, String uid) {
        }

        @Override
        public void onOccurError(int error) {
            // Errors arrive here and are passed to processOccurError, which posts its dialog to
            // the UI thread itself.
            processOccurError(error);
        }

        @Override
        public void onOccurWarning(int warn) {
        }

        @Override
        public void onPerformanceLow() {}

        @Override
        public void onConnectionRecovery() {}

        @Override
        public void onPermormanceRecovery() {

        }

        @Override
        public void onTryToReconnect() {}

        @Override
        public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality1) {

        }
    };
}
