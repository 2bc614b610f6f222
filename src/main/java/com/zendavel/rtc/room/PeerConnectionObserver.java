/*
 * Callbacks for peer connection events, keyed by peer id: ICE candidate changes, local
 * descriptions, stats, disconnect, close, errors, data channels and an integer voice activity
 * value.
 */
package com.zendavel.rtc.room;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.RTCStatsReport;

interface PeerConnectionObserver {
    void onPeerConnected(String myPeerId);
    void onIceCandidatesRemoved(String peerId, JSONObject candidates);
    void onIceCandidate(String peerId, JSONObject candidate);

    /**
     * The fully qualified name keeps the legacy org.webrtc stats array apart from this package's
     * own StatsReport.
     */
    void onStatsReports(String peerId, org.webrtc.StatsReport[] statsReports);
    void onRtcStats(String peerId, RTCStatsReport rtcStatsReport);

    void onLocalDescription(String peerId, String type, JSONObject description);

    void onDisconnected(String peerId);
    void onPeerConnectionClosed(String peerId);

    void onPeerConnectionError(String peerId, String error);
    void onDataChannel(String peerId, String label);
    void onVadActivity(String peerId, int activity);

    void onDataChannelMessage(String peerId, String label, DataChannel.Buffer buffer);
}
