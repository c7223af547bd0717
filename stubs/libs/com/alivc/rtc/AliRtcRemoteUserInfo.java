// Stand-in for AliRtc SDK (com.alivc.rtc): a remote user's state and the canvas bound to its camera.
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {
    private AliRtcEngine.AliVideoCanvas cameraCanvas;

    public AliRtcEngine.AliVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }
}
