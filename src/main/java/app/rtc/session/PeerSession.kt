/*
 * Takes a remote offer and runs the handshake on a peer connection marked as a viewer, collecting
 * the remote audio and video tracks it delivers and the data channels it creates. The constructor
 * turns configured ICE servers into one entry per URI and installs a listener that forwards each
 * connection callback to the PublisherListener with this session's id. handleOffer must come
 * first, because it fills the lateinit signaling parameters, creates the connection and then
 * starts the handshake. Media-control messages on the data channels update the mic and camera
 * flags. release tears everything down and closes the connection last.
 */
package app.rtc.session

import android.content.Context
import com.zendavel.koimeeter.videocall.sfu.data.DataChannelMsg
import datachannel.DataChannelEvent
import logging.Logger
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import peerclient.ConferenceConfig
import peerclient.SessionParams
import videocall.sfu.ConnectParameters2

class PeerSession(
    id: String,
    privateId: Int,
    handleId: Long,
    displayName: String,
    context: Context,
    eglBase: EglBase,
    private val connectionParameters: ConnectParameters2,
    peerConnectionParameters: ConferenceConfig.PeerConnectionParameters,
    executorService: ExecutorService,
    private val event: PublisherListener
) :
    PublisherBase(
        id,
        privateId,
        handleId,
        displayName,
        context,
        eglBase,
        peerConnectionParameters,
        executorService
    )  {

    private lateinit var signalingParameters: SessionParams
    private val iceServers = mutableListOf<PeerConnection.IceServer>()

    private val remoteAudioTracks = mutableMapOf<String, RemoteAudioTrack2>()
    /**
     * Same map object as remoteAudioTracks, not a copy, so a change made through either name shows
     * in both.
     */
    private val remoteAudioTracksAlias: MutableMap<String, RemoteAudioTrack2> = remoteAudioTracks

    private val remoteVideoTracks = mutableMapOf<String, RemoteVideoTrack2>()
    /**
     * Public view of the same map as remoteVideoTracks, so entries added in onAddStream or cleared
     * in release are visible through it.
     */
    val remoteVideoTracksAlias: MutableMap<String, RemoteVideoTrack2> = remoteVideoTracks

    private val dataChannelEvents = mutableMapOf<String, DataChannelEvents>()
    private val dataChannels = mutableMapOf<String, RemoteDataTrack2>()

    /**
     * Each callback passes this session's id to event, so one listener can tell several sessions
     * apart.
     */
    private val peerConnectionEvents = object : ConferenceConfig.Listener {
        override fun onDisconnected() {
            Logger.info("onDisconnected " + id)
            event.onDisconnected(id)
        }

        override fun onLocalDescription(sdp: SessionDescription) {
            event.onLocalDescription(id, sdp)
        }

        override fun onIceDisconnected() {
           event.onIceDisconnected(id)
        }

        override fun onPeerConnectionError(description: String) {
            event.onPeerConnectionError(id, description)
        }

        override fun onPeerConnectionClosed() {
            event.onPeerConnectionClosed(id)
        }

        override fun onStats(report: RTCStatsReport?) {
            event.onStats(id, report)
        }

        override fun onIceConnected() {
            event.onIceConnected(id)
        }

        override fun onStatsReports(reports: Array<out StatsReport>) {
            event.onStatsReports(id, reports)
        }

        override fun onAddStream(stream: MediaStream) {
            Logger.info("onAddStream " + stream)
            // Tracks are keyed by name, which is the stream id, so tracks of one stream overwrite
            // each other: a stream with two video tracks leaves one entry, holding the second.
            if (stream.videoTracks.isNotEmpty()) {
                stream.videoTracks.forEach { videoTrack ->
                    Logger.info("video stream ${stream.id}")
                    val remoteVideoTrack = RemoteVideoTrack2(stream.id, executor, videoTrack)
                    remoteVideoTracks[remoteVideoTrack.name] = remoteVideoTrack
                }
            }
            if (stream.audioTracks.isNotEmpty()) {
                stream.audioTracks.forEach { audioTrack ->
                    Logger.info("audio stream ${stream.id}")
                    val remoteAudioTrack = RemoteAudioTrack2(stream.id, executor, audioTrack)
                    remoteAudioTracks[remoteAudioTrack.name] = remoteAudioTrack
                }
            }
        }

        override fun onConnected() {
            Logger.info("onConnected " + id)
            // VAD and stats events are switched on only once connected, around telling the
            // listener.
            setVadEnabled(true)
            event.onPeerConnected(id)
            enableStatsEvents(true, 1000)
        }

        override fun onDataChannel(dc: DataChannel) {
            Logger.info("onDataChannel")
        }

        override fun onIceCandidate(candidate: IceCandidate) {
            event.onLocalIceCandidate(id, candidate)
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            event.onIceCandidatesRemoved(id, candidates)
        }

        override fun onRemoveStream(stream: MediaStream) {
            Logger.info("onRemoveStream")
        }

        override fun onVADActivity(vadActivity: Int) {
            Logger.info("onVADActivity = $vadActivity")
            event.onPeerStatus(id, vadActivity)
        }
    }

    init {
        Logger.info("init")
        // Each URI becomes its own IceServer with the same credentials: one configured server with
        // two URIs adds two entries.
        connectionParameters.iceServers.forEach {
            it.uris.forEach { url ->
                val iceServer = PeerConnection.IceServer.builder(url)
                    .setUsername(it.username)
                    .setPassword(it.password)
                    .createIceServer()
                iceServers.add(iceServer)
            }
        }
        isOfViewer = true
        // The listener is assigned before the factory is created.
        listener = peerConnectionEvents
        createPeerConnectionFactory(PeerConnectionFactory.Options())
    }

    private fun setVadEnabled(enabled: Boolean) {
        // Does nothing while peerConnection is null, so release can call it even if no connection
        // was made.
        peerConnection?.enableVAD(enabled)
    }

    private fun doHandshake() {
        Logger.info("sdkHandshake")
        if (signalingParameters.createOffer) {
            Logger.debug("Creating OFFER...")
            createOffer()
        } else {
            // A remote description, when present, is set before createAnswer is called.
            signalingParameters.remoteDescription?.let {
                setRemoteDescription(it)
                Logger.debug("Creating ANSWER...")
                createAnswer()
            }
            // Remote candidates are added after the remote description, and even when there is
            // none.
            signalingParameters.remoteCandidates?.forEach {
                addRemoteIceCandidate(it)
            }
        }
    }

    override fun createAudioTrack() {
        TODO("Not yet implemented")
    }

    override fun createVideoTrack() {
        TODO("Not yet implemented")
    }

    override fun startVideoSource() {
    }

    override fun stopVideoSource() {
    }

    /**
     * Must run before doHandshake or anything else that reads signalingParameters, which is
     * lateinit and throws if read first; the connection is created here before the handshake runs.
     */
    fun handleOffer(offer: String) {
        // SdpType.OFFER.value is the canonical string "offer", so fromCanonicalForm yields
        // Type.OFFER.
        val sdp = SessionDescription(SessionDescription.Type.fromCanonicalForm(SdpType.OFFER.value), offer)
        signalingParameters = SessionParams(iceServers, false, "", "", "", sdp, null )
        createPeerConnection(null, null, null, signalingParameters)
        doHandshake()
    }

    fun release() {
        Logger.info("release")
        setVadEnabled(false)
        remoteAudioTracks.clear()
        // Renderers are detached while the tracks are still in the map; audio tracks are only
        // dropped, not disposed.
        remoteVideoTracks.forEach { (_, track) ->
            track.removeRenderers()
        }
        remoteVideoTracks.clear()
        dataChannelEvents.clear()
        // Each data track unregisters its observer and disposes its channel before close() shuts
        // the connection last.
        dataChannels.forEach { (_, track) ->
            track.dispose()
        }
        dataChannels.clear()
        close()
        Logger.info("release done")
    }

    override fun createDataChannels() {
        // No configured data tracks means no channels and no handlers are created.
        if (connectionParameters.dataTracks.isEmpty()) {
            return
        }
        connectionParameters.dataTracks.forEach{
            val init = DataChannel.Init()
            init.ordered = it.dataTrackOptions.isOrdered
            // maxPacketLifeTime feeds maxRetransmitTimeMs; both limits are copied as given.
            init.maxRetransmitTimeMs = it.dataTrackOptions.maxPacketLifeTime
            init.maxRetransmits = it.dataTrackOptions.maxRetransmits

            // The handler is stored before the channel is built, because the channel takes it from
            // this map; building the channel needs peerConnection, whose !! throws if no
            // connection exists yet.
            dataChannelEvents[it.name] = object : DataChannelEvents {
                override fun onMessage(label: String, msg: String) {
                    Logger.info("Data Channel On Message: " + msg)
                    // Only text from a channel labelled publisherId is handled.
                    if (label != publisherId) {
                        return
                    }
                    // A null parse result is ignored, and of the parsed messages only the
                    // MEDIA_CONTROL event is acted on.
                    val request = moshi.adapter(DataChannelMsg::class.java).fromJson(msg)
                    request?.let {
                        if (request.event == DataChannelEvent.MEDIA_CONTROL.value) {
                            // mic and camera are applied independently: a body with only mic
                            // leaves cameraFlag unchanged.
                            request.body?.let { body ->
                                body.mic?.let { mic ->
                                    micFlag.set(mic)
                                }
                            }
                            request.body?.let { body ->
                                body.camera?.let { camera ->
                                    cameraFlag.set(camera)
                                }
                            }
                        }
                    }
                }

                override fun onBinaryMessage(label: String, buffer: ByteBuffer) {
                }

                override fun onStateChange(state: DataChannel.State) {
                    Logger.info("DeviceID = $publisherId, DataChannel State = $state")
                }
            }

            // The channel is keyed by its configured name but labelled with this session's id
            dataChannels[it.name] = RemoteDataTrack2(publisherId, peerConnection!!.createDataChannel(publisherId, init), dataChannelEvents[it.name]!!)
        }
    }
}
