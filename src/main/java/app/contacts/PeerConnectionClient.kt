/*
 * Opens a short-lived WebRTC peer connection only to gather ICE candidates for the given servers.
 * connect builds a factory and a unified-plan connection and adds a data channel. It then creates
 * an offer, which becomes the local description and starts ICE gathering. Each candidate is sent
 * to the listener. Gathering COMPLETE, a failure creating or setting the description, or the
 * 30-second timeout all lead to release.
 */
package app.contacts

import android.content.Context
import android.os.Handler
import logging.Logger
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * 用于创建连接
 */
class PeerConnectionClient(
    private val context: Context
) {

    /**
     * The 30-second timeout and the factory disposal are both posted to this main-looper handler.
     */
    private var handler = Handler(context.mainLooper)
    private var peerConnection: PeerConnection? = null
    private var factory: PeerConnectionFactory? = null
    internal var listener: Listener? = null

    /**
     * A second call finds both references null and only clears the handler again.
     */
    internal fun release() {
        peerConnection?.dispose()
        // Drops the pending 30-second timeout, so it fires only when neither completion nor failure
        // happened first.
        handler.removeCallbacksAndMessages(null)
        peerConnection = null
        // Disposed on the main thread, since release also runs in the factory's own callbacks.
        factory?.let { handler.post { it.dispose() } }
        factory = null
    }

    /**
     * 开始连接
     */
    fun connect(iceServers: List<PeerConnection.IceServer>, listener: Listener?) {
        // Stored before anything can fail, because the SDP failure paths and
        // LocalDescriptionObserver read this field.
        this.listener = listener

        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context)
                .createInitializationOptions()
        )

        val factory = PeerConnectionFactory.builder()
            .createPeerConnectionFactory()
        this.factory = factory

        peerConnection = factory.createPeerConnection(
            PeerConnection.RTCConfiguration(iceServers).apply {
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            },
            object : PeerConnection.Observer {
                override fun onIceCandidate(candidate: IceCandidate?) {
                    Logger.debug("onIceCandidate = ${candidate?.sdp}")
                    // Null candidates are dropped.
                    candidate?.let { listener?.onIceCandidate(it) }
                }

                override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                }

                override fun onIceConnectionReceivingChange(receiving: Boolean) {
                }

                override fun onSignalingChange(state: PeerConnection.SignalingState?) {
                }

                override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
                    Logger.debug("onIceGatheringChange = ${state?.name}")
                    if (state == PeerConnection.IceGatheringState.COMPLETE) {
                        // Release runs first and cancels the pending timeout; only then is the
                        // listener told. This uses the listener captured from connect's parameter,
                        // not the field.
                        release()
                        listener?.onComplete()
                    }
                }

                override fun onAddStream(stream: MediaStream?) {
                }

                override fun onRemoveStream(stream: MediaStream?) {
                }

                override fun onDataChannel(channel: DataChannel?) {
                }

                override fun onRenegotiationNeeded() {
                }

                override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
                }

                override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
                }
            })

        peerConnection?.createDataChannel("", DataChannel.Init())

        peerConnection?.createOffer(object : SdpObserver {
            override fun onSetSuccess() {
            }

            override fun onSetFailure(s: String?) {
                Logger.debug("onSetFailure = $s")
                release()
                // The receiver is qualified to read the field, because an unqualified listener
                // here would mean connect's parameter.
                this@PeerConnectionClient.listener?.onError(Exception(s))
            }

            override fun onCreateSuccess(description: SessionDescription?) {
                Logger.debug("SessionDescription = ${description?.description}")
                // If release has already run, for example after the timeout, peerConnection is
                // null and no local description is set.
                peerConnection?.setLocalDescription(LocalDescriptionObserver(this@PeerConnectionClient), description)
            }

            override fun onCreateFailure(s: String?) {
                Logger.debug("onCreateFailure = $s")
                release()
                this@PeerConnectionClient.listener?.onError(Exception(s))
            }
        }, MediaConstraints())

        // Releases the connection after 30,000 ms if release has not run by then.
        handler.postDelayed({ release() }, 30_000)
    }

    /**
     * The listener gets onIceCandidate for each gathered candidate, then onComplete or onError.
     * The timeout path calls neither.
     */
    interface Listener {
        fun onIceCandidate(candidate: IceCandidate)
        fun onComplete()
        fun onError(exception: Exception)
    }

    companion object
}
