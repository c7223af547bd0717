// Stand-in for AliRtc SDK (org.webrtc.alirtcInterface): a participant record the engine's notify
// callbacks would pass; no remote participants exist here.
package org.webrtc.alirtcInterface;

public class AliParticipantInfo {
}
