/*
 * Callbacks through which a publisher reports connection, signalling, ICE and stats events to its
 * owner. Every method carries the publisher id, so one listener can serve several publishers.
 */
package app.rtc.session

import org.webrtc.IceCandidate
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

interface PublisherListener {
    fun onIceDisconnected(id: String)
    fun onIceConnected(id: String)
    fun onPeerConnectionClosed(id: String)
    fun onPeerConnected(id: String)
    fun onPeerStatus(id: String, status: Int)
    fun onPeerConnectionError(id: String, error: String)
    /**
     * Delivers local SDP and ICE candidates for the owner to send to the remote side.
     */
    fun onLocalDescription(id: String, description: SessionDescription)
    fun onLocalIceCandidate(id: String, candidate: IceCandidate)
    fun onIceCandidatesRemoved(id: String, candidates: Array<out IceCandidate>)
    fun onDisconnected(id: String)
    fun onStats(id: String, report: RTCStatsReport?)
    fun onStatsReports(id: String, reports: Array<out StatsReport>)
}
