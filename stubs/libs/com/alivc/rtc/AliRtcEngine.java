// Stand-in for AliRtc SDK (com.alivc.rtc): a video cloud with no camera or network here. Joining a
// channel is reported to the event listener as joined (onJoinChannelResult(0)), posted on the main
// looper; leaving reports nothing (the app drops its listeners first), no remote user ever joins,
// and preview, publishing and views do nothing.
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import org.webrtc.sdk.SophonSurfaceView;

public class AliRtcEngine {
    private static AliRtcEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AliRtcEngineEventListener eventListener;

    public enum AliRtcAudioTrack {
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackCamera
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto, AliRtcRenderModeClip
    }

    public enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeOnlyFront
    }

    public enum AliRtcNetworkQuality {
        Network_Excellent, Network_Good, Network_Poor, Network_Bad, Network_VeryBad, Network_Disconnected, Network_Unknow
    }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
    }

    public static synchronized AliRtcEngine getInstance(Context context) {
        if (instance == null) {
            instance = new AliRtcEngine();
        }
        return instance;
    }

    public static void setH5CompatibleMode(int mode) {
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.eventListener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
    }

    public void setAutoPublishSubscribe(boolean autoPublish, boolean autoSubscribe) {
    }

    public void setAutoPublish(boolean autoPublish, boolean autoSubscribe) {
    }

    /**
     * Ignores the credentials and user name and always reports 0 on the main looper; the SDK
     * connects first and can report an error code.
     */
    public void joinChannel(AliRtcAuthInfo authInfo, String userName) {
        handler.post(() -> {
            if (eventListener != null) {
                eventListener.onJoinChannelResult(0);
            }
        });
    }

    public void leaveChannel() {
    }

    /**
     * Always null; the SDK returns a joined user's details.
     */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return null;
    }

    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void configLocalAudioPublish(boolean enable) {
    }

    public void configLocalCameraPublish(boolean enable) {
    }

    public void configLocalScreenPublish(boolean enable) {
    }

    public void configLocalSimulcast(boolean enable, AliRtcVideoTrack track) {
    }

    public void publish() {
    }
}
