package com.zendavel.rtc.room;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.RTCStatsReport;

/**
 * Room event callbacks. Each peer-specific event carries the id of the peer it concerns.
 */
interface PeerConnectionObserver {
    void onRoomJoined(String myPeerId);
    void onRoomInfo(String peerId, JSONObject peerInfo);
    void onPeerInfo(String peerId, JSONObject peerInfo);

    /**
     * Stats arrive in both the legacy StatsReport array form and the standard RTCStatsReport form.
     */
    void onStatsReports(String peerId, org.webrtc.StatsReport[] statsReports);
    void onRtcStats(String peerId, RTCStatsReport rtcStatsReport);

    void onMessage(String peerId, String action, JSONObject data);

    void onPeerJoined(String peerId);
    void onPeerLeft(String peerId);

    void onStreamAdded(String peerId, String streamCode);
    void onStreamRemoved(String peerId, String streamCode);
    void onResolutionChanged(String peerId, int height);

    void onDataChannelMessage(String peerId, String label, DataChannel.Buffer buffer);
}
