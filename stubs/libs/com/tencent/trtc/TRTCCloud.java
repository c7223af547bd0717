// Stand-in for Tencent TRTC SDK (com.tencent.trtc): a video cloud with no camera or network here.
// Entering a room is reported to the listener as entered (onEnterRoom(1), 1 ms elapsed), posted on
// the main looper; exiting reports nothing (the app drops its listener right after), and preview,
// audio and remote views do nothing.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private TRTCCloudListener listener;

    /**
     * The context is neither kept nor used here; the SDK builds its engine from it.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        handler.post(() -> {
            if (listener != null) {
                listener.onEnterRoom(1);
            }
        });
    }

    public void exitRoom() {
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void stopAllRemoteView() {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }
}
