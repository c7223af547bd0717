// Stand-in for AliRtc SDK (com.alivc.rtc): the channel credentials, read from JSON by the app.
package com.alivc.rtc;

public class AliRtcAuthInfo {
    private String conferenceId;
    private String userId;

    public String getConferenceId() {
        return conferenceId;
    }

    public String getUserId() {
        return userId;
    }
}
