// Stand-in for AliRtc SDK (com.alivc.rtc): the engine's notifications about remote users, empty
// unless overridden.
package com.alivc.rtc;

import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

public abstract class AliRtcEngineNotify {

    public void onRemoteUserOnLineNotify(String uid) {
    }

    public void onRemoteUserOffLineNotify(String uid) {
    }

    public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
    }

    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    public void onSubscribeChangedNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
    }

    public void onParticipantSubscribeNotify(AliSubscriberInfo[] subscriberInfos, int count) {
    }

    public void onParticipantUnsubscribeNotify(AliParticipantInfo[] participantInfos, int count) {
    }

    public void onParticipantStatusNotify(AliStatusInfo[] statusInfos, int count) {
    }

    public void onFirstFramereceived(String callId, String streamLabel, String trackLabel, int timeCost) {
    }

    public void onFirstPacketSent(String callId, String streamLabel, String trackLabel, int timeCost) {
    }

    public void onFirstPacketReceived(String callId, String streamLabel, String trackLabel, int timeCost) {
    }

    public void onBye(int code) {
    }
}
