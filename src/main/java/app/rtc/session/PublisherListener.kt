package app.rtc.session

import org.webrtc.IceCandidate
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

/**
 * Every callback carries the publisher id, so one listener can tell publishers apart;
 * LocalPublisher passes its constructor id.
 */
interface PublisherListener {
    fun onPeerClosed(id: String)
    fun onPeerReleased(id: String)
    fun onPeerError(id: String)
    fun onPeerConnected(id: String)
    fun onPeerStatus(id: String, status: Int)
    fun onSdpStringReady(id: String, sdp: String)
    fun onLocalDescription(id: String, description: SessionDescription)
    fun onLocalIceCandidate(id: String, candidate: IceCandidate)
    fun onIceCandidatesRemoved(id: String, candidates: Array<out IceCandidate>)
    fun onDisconnected(id: String)
    fun onStats(id: String, report: RTCStatsReport?)
    fun onStatsReports(id: String, reports: Array<out StatsReport>)
}
