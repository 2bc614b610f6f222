/*
 * Defines the contract for a signaling transport: subclasses supply connect, given a list of URIs,
 * and disconnect. EventListener lists the connection, session, SDP, ICE candidate, join and error
 * callbacks; the listener is private, so subclasses cannot reach it through this class.
 */
package janus.signaling

import model.PublisherInfo
import org.webrtc.IceCandidate

abstract class SignalingHandler (
    private val listener: EventListener
) {
    interface EventListener {
        fun onOpen()
        fun onClose(code: Int, reason: String?)
        fun onSessionCreated(sessionId: Long)
        fun onSignal(signal: String)
        fun onRemoteJsep(handleId : String, receiverHandleId: Long, type: String, sdp: String)
        fun onRemoteCandidate(receiverHandleId: Long, candidate: IceCandidate)
        fun onError(error: Exception?)
        fun onJoined(myHandleId: String, myRoom: Int, myId: Long, publishers: List<PublisherInfo>)
        fun onPublishAnswer(answer: String)
    }

    abstract fun connect(uris: List<String>)

    abstract fun disconnect()
}
