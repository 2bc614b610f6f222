/*
 * Wraps one WebRTC peer connection whose subclass fills in the tracks and data channels through
 * empty hooks. Callers queue createPeerConnectionFactory, then createPeerConnection, then either
 * createOffer, or setRemoteDescription and createAnswer. Each step runs on the executor, so the
 * calls can be made back to back, and each later step finds what the earlier ones set. Local and
 * remote SDP are both rewritten so the configured codecs come first. Remote ICE candidates wait in
 * a queue until both descriptions are set. After reportError, isError turns every later queued
 * step into a no-op, and close disposes everything.
 */
package peerclient

import android.content.Context
import logging.Logger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import org.webrtc.AudioSource
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoSource

/**
 * One peer connection of a conference. All WebRTC work runs on the executor given at
 * construction, in the order it was asked for. A publisher adds its own tracks and data channels
 * through the add and create hooks; a viewer (isOfViewer) only creates its data channels and
 * answers. Events reach the listener on the executor thread.
 */
open class ConferenceConfig(
    private val appContext: Context,
    eglBase: EglBase,
    private val peerConnectionParameters: PeerConnectionParameters,
    var listener: Listener?,
    protected val executor: ExecutorService
) {
    /**
     * The codecs this connection prefers, by SDP rtpmap name (e.g. "opus", "H264").
     */
    class PeerConnectionParameters(
        val videoCallEnabled: Boolean,
        val audioCodec: String,
        val videoCodec: String
    )

    /**
     * onLocalDescription, onPeerConnectionError and onPeerConnectionClosed are called from
     * executor tasks. The ICE, connection, stream and data channel events are passed straight
     * through from pcObserver.
     */
    interface Listener {
        fun onLocalDescription(sdp: SessionDescription)
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>)
        /** ICE connected. */
        fun onIceConnected()
        /** ICE disconnected. */
        fun onIceDisconnected()
        fun onConnected()
        fun onDisconnected()
        /** The connection was closed by close(). */
        fun onPeerConnectionClosed()
        /** A peer connection error, with its description. */
        fun onPeerConnectionError(description: String)
        fun onStatsReports(reports: Array<out StatsReport>)
        fun onStats(report: RTCStatsReport?)
        fun onAddStream(stream: MediaStream)
        fun onRemoveStream(stream: MediaStream)
        fun onDataChannel(dc: DataChannel)
        fun onVADActivity(vadActivity: Int)
    }

    /**
     * Set by createPeerConnectionFactory and cleared by closeInternal; createPeerConnection logs
     * and does nothing while it is null.
     */
    protected var peerConnectionFactory: PeerConnectionFactory? = null
    protected var peerConnection: PeerConnection? = null
    protected var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * Both sources are left for the subclass hooks to fill; closeInternal disposes whichever ones
     * are set.
     */
    protected var videoSource: VideoSource? = null
    protected var audioSource: AudioSource? = null

    /**
     * The subclass sets these before createPeerConnection runs, and only that method reads them.
     */
    protected var hasAudioTracks = false
    protected var hasVideoTracks = false
    protected var hasDataChannels = false
    /**
     * Besides choosing the viewer branch, this flag decides the OfferToReceive constraints.
     */
    protected var isOfViewer = false

    private var isInitiator = false
    /**
     * Once reportError sets it, it stays true, and every queued SDP, candidate and stats step
     * returns without acting.
     */
    private var isError = false
    /**
     * The codec-rewritten local description; a second onCreateSuccess while it is set is reported
     * as an error, so each connection makes one offer or answer.
     */
    private var localSdp: SessionDescription? = null
    /**
     * Whichever of the local or remote set callbacks succeeds second drains the queued candidates.
     */
    private var localDescriptionSet = false
    private var remoteDescriptionSet = false
    /** Remote candidates that came before both descriptions were set. */
    private var queuedRemoteCandidates: MutableList<IceCandidate>? = mutableListOf()
    /**
     * Filled in createPeerConnection and used by both createOffer and createAnswer.
     */
    private val sdpMediaConstraints = MediaConstraints()
    private var statsTimer: Timer? = null

    /**
     * Initializes WebRTC globally before building the factory. This task must be queued before
     * createPeerConnection, which reads the field it sets.
     */
    fun createPeerConnectionFactory(options: PeerConnectionFactory.Options) {
        executor.execute {
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(appContext)
                    .createInitializationOptions()
            )
            peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .createPeerConnectionFactory()
        }
    }

    /**
     * The renderers and capturer are not used here: a publisher's tracks come from its own
     * sources through the hooks below.
     */
    fun createPeerConnection(
        localRender: VideoSink?,
        remoteSinks: List<VideoSink>?,
        videoCapturer: VideoCapturer?,
        sessionParams: SessionParams
    ) {
        executor.execute {
            val factory = peerConnectionFactory
            if (factory == null || isError) {
                Logger.error("Peerconnection factory is not created")
                return@execute
            }
            // Audio is asked for only by a viewer. Video also needs videoCallEnabled: a viewer
            // with video off sends "true" for audio and "false" for video, and a publisher sends
            // "false" for both.
            sdpMediaConstraints.mandatory.add(
                MediaConstraints.KeyValuePair("OfferToReceiveAudio", isOfViewer.toString())
            )
            sdpMediaConstraints.mandatory.add(
                MediaConstraints.KeyValuePair(
                    "OfferToReceiveVideo",
                    (isOfViewer && peerConnectionParameters.videoCallEnabled).toString()
                )
            )
            val rtcConfig = PeerConnection.RTCConfiguration(sessionParams.iceServers)
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            peerConnection = factory.createPeerConnection(rtcConfig, pcObserver)
            // A viewer only creates its data channels. A publisher adds channels and tracks only
            // for the kinds its flags enable, creating each track before adding it.
            if (isOfViewer) {
                createDataChannels()
            } else {
                if (hasDataChannels) {
                    addLocalDataChannels()
                }
                if (hasAudioTracks) {
                    createAudioTracks()
                    addLocalAudioTracks()
                }
                if (hasVideoTracks) {
                    createVideoTracks()
                    addLocalVideoTracks()
                }
            }
            Logger.debug("Peer connection created.")
        }
    }

    protected open fun createAudioTrack() {
    }

    protected open fun createVideoTrack() {
    }

    protected open fun startVideoSource() {
    }

    protected open fun stopVideoSource() {
    }

    protected open fun createDataChannels() {
    }

    protected open fun createAudioTracks() {
    }

    protected open fun createVideoTracks() {
    }

    protected open fun addLocalAudioTracks() {
    }

    protected open fun addLocalVideoTracks() {
    }

    protected open fun addLocalDataChannels() {
    }

    /**
     * The created SDP arrives in createObserver, which rewrites it and sets it as the local
     * description.
     */
    fun createOffer() {
        executor.execute {
            if (peerConnection != null && !isError) {
                isInitiator = true
                peerConnection!!.createOffer(createObserver, sdpMediaConstraints)
            }
        }
    }

    fun createAnswer() {
        executor.execute {
            if (peerConnection != null && !isError) {
                isInitiator = false
                peerConnection!!.createAnswer(createObserver, sdpMediaConstraints)
            }
        }
    }

    /**
     * The remote SDP gets the same codec rewrite as the local one, so both sides list the
     * preferred codecs first; the result arrives in remoteSetObserver.
     */
    fun setRemoteDescription(sdp: SessionDescription) {
        executor.execute {
            if (peerConnection == null || isError) {
                return@execute
            }
            var description = preferCodec(sdp.description, peerConnectionParameters.audioCodec, true)
            description = preferCodec(description, peerConnectionParameters.videoCodec, false)
            peerConnection!!.setRemoteDescription(
                remoteSetObserver,
                SessionDescription(sdp.type, description)
            )
        }
    }

    /**
     * A candidate is dropped when there is no peer connection or after an error. Before both
     * descriptions are set, it is queued.
     */
    fun addRemoteIceCandidate(candidate: IceCandidate) {
        executor.execute {
            if (peerConnection != null && !isError) {
                val queued = queuedRemoteCandidates
                if (queued != null) {
                    queued.add(candidate)
                } else {
                    peerConnection!!.addIceCandidate(candidate)
                }
            }
        }
    }

    /**
     * Polls both kinds of stats every periodMs while enabled.
     */
    fun enableStatsEvents(enable: Boolean, periodMs: Int) {
        // Runs on the caller's thread and cancels any earlier timer, so only one poll runs at a
        // time. The first poll is at once, and java.util.Timer rejects a periodMs of zero or less.
        statsTimer?.cancel()
        statsTimer = null
        if (enable) {
            statsTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        // The timer thread only posts the work, so the stats calls run on the
                        // executor along with the other steps.
                        executor.execute { getStats() }
                    }
                }, 0, periodMs.toLong())
            }
        }
    }

    private fun getStats() {
        val pc = peerConnection ?: return
        if (isError) return
        // Asks for stats twice: once through the RTCStatsReport API for onStats, and once through
        // the legacy StatsReport API for onStatsReports.
        pc.getStats { report -> listener?.onStats(report) }
        pc.getStats({ reports -> listener?.onStatsReports(reports) }, null)
    }

    fun close() {
        executor.execute { closeInternal() }
    }

    /**
     * Stops the stats timer first so no poll reaches a disposed connection. The peer connection
     * goes before the sources and the factory that made it, and the listener is told last.
     */
    private fun closeInternal() {
        Logger.debug("Closing peer connection.")
        statsTimer?.cancel()
        statsTimer = null
        peerConnection?.dispose()
        peerConnection = null
        audioSource?.dispose()
        audioSource = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        videoSource?.dispose()
        videoSource = null
        peerConnectionFactory?.dispose()
        peerConnectionFactory = null
        Logger.debug("Closing peer connection done.")
        listener?.onPeerConnectionClosed()
    }

    /**
     * Logs at once but reports from an executor task, so a burst of errors gives the listener one
     * onPeerConnectionError.
     */
    private fun reportError(errorMessage: String) {
        Logger.error("Peerconnection error: $errorMessage")
        executor.execute {
            if (!isError) {
                listener?.onPeerConnectionError(errorMessage)
                isError = true
            }
        }
    }

    /**
     * Adds every queued candidate in arrival order, then nulls the queue so addRemoteIceCandidate
     * passes later candidates straight through.
     */
    private fun drainCandidates() {
        val queued = queuedRemoteCandidates ?: return
        Logger.debug("Add ${queued.size} remote candidates")
        for (candidate in queued) {
            peerConnection?.addIceCandidate(candidate)
        }
        queuedRemoteCandidates = null
    }

    /**
     * onCreateSuccess may come on a WebRTC thread, so setLocalDescription is posted back to the
     * executor.
     */
    private val createObserver = object : SdpObserver {
        override fun onCreateSuccess(origSdp: SessionDescription) {
            if (localSdp != null) {
                reportError("Multiple SDP create.")
                return
            }
            var description = preferCodec(origSdp.description, peerConnectionParameters.audioCodec, true)
            description = preferCodec(description, peerConnectionParameters.videoCodec, false)
            val sdp = SessionDescription(origSdp.type, description)
            localSdp = sdp
            executor.execute {
                if (peerConnection != null && !isError) {
                    peerConnection!!.setLocalDescription(localSetObserver, sdp)
                }
            }
        }

        override fun onSetSuccess() {
        }

        override fun onCreateFailure(error: String) {
            reportError("createSDP error: $error")
        }

        override fun onSetFailure(error: String) {
            reportError("setSDP error: $error")
        }
    }

    private val localSetObserver = object : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) {
        }

        // Only after the local set succeeds does the listener get the rewritten SDP to send to the
        // other side.
        override fun onSetSuccess() {
            executor.execute {
                if (peerConnection == null || isError) {
                    return@execute
                }
                localDescriptionSet = true
                localSdp?.let { listener?.onLocalDescription(it) }
                if (remoteDescriptionSet) {
                    drainCandidates()
                }
            }
        }

        override fun onCreateFailure(error: String) {
            reportError("createSDP error: $error")
        }

        override fun onSetFailure(error: String) {
            reportError("setSDP error: $error")
        }
    }

    private val remoteSetObserver = object : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) {
        }

        // Drains the queue only if the local side is set too; otherwise localSetObserver drains it
        // later.
        override fun onSetSuccess() {
            executor.execute {
                if (peerConnection == null || isError) {
                    return@execute
                }
                remoteDescriptionSet = true
                if (localDescriptionSet) {
                    drainCandidates()
                }
            }
        }

        override fun onCreateFailure(error: String) {
            reportError("createSDP error: $error")
        }

        override fun onSetFailure(error: String) {
            reportError("setSDP error: $error")
        }
    }

    private val pcObserver = object : PeerConnection.Observer {
        override fun onIceCandidate(candidate: IceCandidate) {
            listener?.onIceCandidate(candidate)
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            listener?.onIceCandidatesRemoved(candidates)
        }

        override fun onSignalingChange(newState: PeerConnection.SignalingState) {
            Logger.debug("SignalingState: $newState")
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
            Logger.debug("IceConnectionState: $newState")
            when (newState) {
                PeerConnection.IceConnectionState.CONNECTED -> listener?.onIceConnected()
                PeerConnection.IceConnectionState.DISCONNECTED -> listener?.onIceDisconnected()
                // A failed ICE or DTLS connection goes through reportError, which marks the whole
                // connection as broken.
                PeerConnection.IceConnectionState.FAILED -> reportError("ICE connection failed.")
                else -> {}
            }
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            Logger.debug("PeerConnectionState: $newState")
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTED -> listener?.onConnected()
                PeerConnection.PeerConnectionState.DISCONNECTED -> listener?.onDisconnected()
                PeerConnection.PeerConnectionState.FAILED -> reportError("DTLS connection failed.")
                else -> {}
            }
        }

        override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
            Logger.debug("IceGatheringState: $newState")
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {
        }

        override fun onAddStream(stream: MediaStream) {
            listener?.onAddStream(stream)
        }

        override fun onRemoveStream(stream: MediaStream) {
            listener?.onRemoveStream(stream)
        }

        override fun onDataChannel(dataChannel: DataChannel) {
            listener?.onDataChannel(dataChannel)
        }

        override fun onRenegotiationNeeded() {
        }
    }

    companion object {
        /**
         * Moves the payload types of codec to the front of the first audio (or video) m-line, so
         * it is the one negotiated. The SDP is returned unchanged when the codec is not offered.
         */
        private fun preferCodec(sdp: String, codec: String, isAudio: Boolean): String {
            // For example, with codec "PCMU", the line "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0" and
            // "a=rtpmap:0 PCMU/8000" elsewhere in the SDP, the m-line becomes "m=audio 9
            // UDP/TLS/RTP/SAVPF 0 111 103".
            val lines = sdp.split("\r\n").toMutableList()
            val mLineIndex = lines.indexOfFirst { it.startsWith(if (isAudio) "m=audio " else "m=video ") }
            if (mLineIndex == -1) {
                return sdp
            }
            // Scans every rtpmap line in the whole SDP and matches the codec name without regard
            // to case, followed by a clock rate and an optional channel count. A codec with
            // several payload types, such as H264, yields all of them in SDP order.
            val codecPayloadTypes = lines.mapNotNull { line ->
                val match = Regex("^a=rtpmap:(\\d+) ${Regex.escape(codec)}(/\\d+)+\$", RegexOption.IGNORE_CASE)
                    .find(line)
                match?.groupValues?.get(1)
            }
            if (codecPayloadTypes.isEmpty()) {
                return sdp
            }
            val parts = lines[mLineIndex].split(" ")
            // An m-line of three or fewer parts lists no payload types, so there is nothing to
            // reorder.
            if (parts.size <= 3) {
                return sdp
            }
            val header = parts.subList(0, 3)
            // Removes the codec's types from their old places so that each type appears once after
            // the move.
            val others = parts.subList(3, parts.size).filter { it !in codecPayloadTypes }
            lines[mLineIndex] = (header + codecPayloadTypes + others).joinToString(" ")
            return lines.joinToString("\r\n")
        }
    }
}
