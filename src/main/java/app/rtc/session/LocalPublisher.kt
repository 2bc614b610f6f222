/*
 * Builds and runs one publishing peer connection from a ConnectParameters2. The init block turns
 * the configured ICE servers into WebRTC ones and indexes the audio, video and data tracks by
 * name. It then creates the factory and the connection and starts the handshake. The overridden
 * create and add methods build those tracks on the factory and attach them to the connection. For
 * screen sharing, a bound service hands back a screen track, which is swapped onto the sender with
 * id "camera"; resumeCameraCapture puts the camera track back, and release tears everything down.
 */
package app.rtc.session

import peerclient.ConferenceConfig.Listener
import peerclient.ConferenceConfig.PeerConnectionParameters
import peerclient.SessionParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.zendavel.koimeeter.videocall.sfu.screencast.ScreenCastService
import logging.Logger
import screencast.ScreenCastBinder
import screencast.ScreenCastListener
import java.util.concurrent.ExecutorService
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaConstraints.KeyValuePair
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.SurfaceTextureHelper
import videocall.sfu.ConnectParameters2

class LocalPublisher(
    id: String,
    privateId: Int,
    handleId: Long,
    context: Context,
    eglBase: EglBase,
    connectionParameters: ConnectParameters2,
    peerConnectionParameters: PeerConnectionParameters,
    executorService: ExecutorService,
    event: PublisherListener,

    ) : PublisherBase(id, privateId, handleId, "", context, eglBase, peerConnectionParameters, executorService) {
    /**
     * Non-null only while the screen cast service is bound. Both release and resumeCameraCapture
     * unbind it through the application context it was bound with, then clear it.
     */
    private var screenCastConnection: ScreenCastConnection? = null
    /**
     * Linked maps keep the configuration order, so tracks are created and added in that order. A
     * repeated name replaces the earlier track but keeps the first one's position.
     */
    private val audioSources = linkedMapOf<String, LocalAudioTrack2>()
    private val videoSources = linkedMapOf<String, LocalVideoTrack2>()
    private val dataChannelSources = linkedMapOf<String, DataChannelTrack>()

    /**
     * A read-only typed view of videoSources, not a copy. Callers of getVideoSources see later
     * changes, including the clear() in release.
     */
    private val videoSourceMap: Map<String, LocalVideoTrack2> = videoSources

    private val iceServers = ArrayList<PeerConnection.IceServer>()
    private val eventListener = PublisherListenerAdapter(event, id);
    private var sessionParams: SessionParams

    init {
        Logger.info("init")
        // One WebRTC IceServer is made per URI, each with the entry's username and password. For
        // example, a configured server with two URIs adds two entries.
        for (server in connectionParameters.iceServers) {
            for (uri in server.uris) {
                // In the initializer, server.username and server.password still mean the loop's
                // config entry, because the new val is not in scope until its declaration ends.
                val server = PeerConnection.IceServer
                    .builder(uri)
                    .setUsername(server.username)
                    .setPassword(server.password)
                    .createIceServer()
                iceServers.add(server)
            }
        }

        // The has*Tracks flags are set only when the list is non-empty, so an empty list leaves
        // the base defaults untouched.
        if (connectionParameters.audioSources.isNotEmpty()) {
            hasAudioTracks = true
            for (audio in connectionParameters.audioSources) {
                audioSources[audio.name] = audio
            }
        }

        if (connectionParameters.videoSources.isNotEmpty()) {
            hasVideoTracks = true
            for (video in connectionParameters.videoSources) {
                videoSources[video.name] = video
            }
        }

        if (connectionParameters.dataTracks.isNotEmpty()) {
            hasDataChannels = true
            for (data in connectionParameters.dataTracks) {
                dataChannelSources[data.name] = data
            }
        }
        // The adapter is assigned before the factory and connection are built, so it is in place
        // once they exist; it tags every callback with this publisher's id.
        listener = eventListener
        // Only the ICE servers and the boolean are filled; the remaining arguments are empty
        // strings and nulls.
        sessionParams = SessionParams(
            iceServers,
            true,
            "",
            "",
            "",
            null,
            null,
        )

        // The factory must exist before the connection and before any track is created, because
        // later code dereferences it with !!.
        createPeerConnectionFactory(PeerConnectionFactory.Options())
        createPeerConnection(null, null, null, sessionParams)

        startHandshake()
    }

    /**
     * On the offer path the remote fields are ignored. Otherwise an answer is made only when a
     * remote description is present, and remote candidates are added after that description is
     * set, even when there is none.
     */
    private fun startHandshake() {
        Logger.info("sdkHandshake")
        if (sessionParams.createOffer) {
            Logger.debug("Creating OFFER...")
            createOffer()
        } else {
            sessionParams.remoteDescription?.let {
                setRemoteDescription(it)
                Logger.debug("Creating ANSWER...")
                createAnswer()
            }

            sessionParams.remoteCandidates?.let {
                for (i in it) {
                    addRemoteIceCandidate(i)
                }
            }
        }
    }

    /**
     * Used by ScreenCastConnection when the screen track is ready. It repeats the per-track setup
     * of createVideoTracks, overwriting the shared surfaceTextureHelper and videoSource fields.
     * Passing false to setTrack keeps ownership of the track with this code. If no sender has id
     * "camera", the track is created and captured but never sent.
     */
    private fun addVideoCapturer(localTrack: LocalVideoTrack2) {
        val videoCapturer = localTrack.capturer
        surfaceTextureHelper = SurfaceTextureHelper.create(
            "CaptureThread",
            RoomClient.getOrCreateEglBase().eglBaseContext
        )

        videoSource = peerConnectionFactory!!.createVideoSource(
            videoCapturer.isScreencast
        )

        videoCapturer.initialize(
            surfaceTextureHelper,
            context,
            videoSource!!.capturerObserver
        )

        val width = localTrack.captureFormat.resolution.width
        val height = localTrack.captureFormat.resolution.height
        val fps = localTrack.captureFormat.fps

        videoSource!!.adaptOutputFormat(height, width, fps)
        Logger.info("createLocalVideoTracks, $width, $height, $fps")

        videoCapturer.startCapture(width, height, fps)

        val videoTrack = peerConnectionFactory!!.createVideoTrack(
            localTrack.name,
            videoSource
        )

        Logger.info("name: ${localTrack.name} id: ${videoTrack.id()}")

        localTrack.attachTrack(videoTrack, executor)

        // Swap the new track onto the existing camera sender
        val sender =
            peerConnection!!.senders.firstOrNull { r -> r.id() == "camera" }
        sender?.setTrack(localTrack.videoTrack, false)
    }

    /**
     * Each track is added under a stream id equal to its map key. It reads the track attached by
     * createVideoTracks, so that must run first.
     */
    override fun addLocalVideoTracks() {
        Logger.info("addLocalVideoTracks")

        for (localTrack in videoSources) {
            peerConnection!!.addTrack(localTrack.value.videoTrack, listOf(localTrack.key))
        }

    }

    /**
     * The screen cast is released and unbound first, so its capturer stops before the connection
     * closes. Video tracks and data channels are released per entry, while audio entries are only
     * dropped from the map. After this call all three maps are empty.
     */
    fun release() {
        Logger.info("release")
        screenCastConnection?.let { conn ->
            conn.release()
            context.applicationContext.unbindService(conn)
            screenCastConnection = null
        }

        audioSources.clear()
        for (video in videoSources) {
            video.value.release()
        }
        videoSources.clear()

        for (channel in dataChannelSources) {
            channel.value.disposeChannels()
        }
        dataChannelSources.clear()

        close()
        Logger.info("release done")
    }

    /**
     * Undoes a screen cast: it disposes the screen capture and restarts the camera capturer at its
     * configured format, since onTrackReady stopped it. It then puts the camera track back on the
     * "camera" sender. With no "camera" entry, setTrack receives null and that sender sends
     * nothing.
     */
    fun resumeCameraCapture() {
        screenCastConnection?.let { conn ->
            conn.release()
            context.applicationContext.unbindService(conn)
            screenCastConnection = null
        }

        val vstrack = videoSources["camera"]
        val sender =
            peerConnection!!.senders.firstOrNull { r -> r.id() == "camera" }

        vstrack?.capturer?.let { capturer ->
            capturer.startCapture(
                vstrack.captureFormat.resolution.width,
                vstrack.captureFormat.resolution.height,
                vstrack.captureFormat.fps
            )
        }

        sender?.setTrack(vstrack?.videoTrack, false)
    }

    /**
     * The caller's intent extras are copied to the service intent. The connection gets this
     * publisher before bindService, so its callback can reach addVideoCapturer. BIND_AUTO_CREATE
     * starts the service if it is not running.
     */
    fun startScreenCast(data: Intent) {
        val serviceIntent = Intent(context, ScreenCastService::class.java)
        serviceIntent.putExtras(data)
        screenCastConnection = ScreenCastConnection()
        screenCastConnection!!.setPublisher(this)
        context.applicationContext.bindService(
            serviceIntent,
            screenCastConnection!!,
            Context.BIND_AUTO_CREATE

        )

    }

    /**
     * Only disabled options add a mandatory "false" constraint; enabled ones add nothing and keep
     * the defaults. For example, with echo cancellation off and the rest on, the source gets one
     * constraint, googEchoCancellation=false. The audioSource field ends up holding the last
     * track's source.
     */
    override fun createAudioTracks() {
        for (entry in audioSources) {
            val name = entry.key
            val audioTrack = entry.value
            val audioConstraints = MediaConstraints()
            val audioOptions = audioTrack.options
            if (!audioOptions.echoCancellation) {
                audioConstraints.mandatory.add(
                    KeyValuePair("googEchoCancellation", "false")
                )
            }

            if (!audioOptions.autoGainControl) {
                audioConstraints.mandatory.add(
                    KeyValuePair("googAutoGainControl", "false")
                )
            }

            if (!audioOptions.noiseSuppression) {
                audioConstraints.mandatory.add(
                    KeyValuePair("googNoiseSuppression", "false")
                )
            }

            if (!audioOptions.highPassFilter) {
                audioConstraints.mandatory.add(
                    KeyValuePair("googHighpassFilter", "false")
                )
            }

            audioSource = peerConnectionFactory!!.createAudioSource(audioConstraints)
            val localAudioTrack = peerConnectionFactory!!.createAudioTrack(
                name,
                audioSource
            )
            Logger.info("name: ${name} id: ${localAudioTrack.id()}")
            audioTrack.attachTrack(localAudioTrack, executor)
        }
    }

    /**
     * Capture starts as soon as each track is built, before the track is added to the connection.
     * The surfaceTextureHelper and videoSource fields keep only the last track's objects.
     */
    override fun createVideoTracks() {
        for (entry in videoSources) {
            val name = entry.key
            val localTrack = entry.value
            val videoCapturer = localTrack.capturer
            surfaceTextureHelper = SurfaceTextureHelper.create(
                "CaptureThread",
                RoomClient.getOrCreateEglBase().eglBaseContext
            )

            videoSource = peerConnectionFactory!!.createVideoSource(
                videoCapturer.isScreencast
            )

            videoCapturer.initialize(
                surfaceTextureHelper,
                context,
                videoSource!!.capturerObserver
            )

            val width = localTrack.captureFormat.resolution.width
            val height = localTrack.captureFormat.resolution.height
            val fps = localTrack.captureFormat.fps

            Logger.info("createLocalVideoTracks, $width, $height, $fps")

            videoCapturer.startCapture(width, height, fps)

            val videoTrack = peerConnectionFactory!!.createVideoTrack(
                name,
                videoSource
            )

            Logger.info("name: ${name} id: ${videoTrack.id()}")

            localTrack.attachTrack(videoTrack, executor)
        }

    }

    fun getVideoSources(): Map<String, LocalVideoTrack2> {
        return videoSourceMap
    }

    override fun addLocalAudioTracks() {
        Logger.info("addLocalAudioTracks")

        for (localTrack in audioSources) {
            peerConnection!!.addTrack(localTrack.value.audioTrack, listOf(localTrack.key))
        }

    }

    /**
     * Each track's options map onto DataChannel.Init, with maxPacketLifeTime becoming
     * maxRetransmitTimeMs. Every channel is labelled with publisherId, then registered with its
     * track under the map key.
     */
    override fun addLocalDataChannels() {
        Logger.info("addLocalDataChannel")

        for (localTrack in dataChannelSources) {
            val init = DataChannel.Init()
            init.ordered = localTrack.value.dataTrackOptions.isOrdered
            init.maxRetransmitTimeMs = localTrack.value.dataTrackOptions.maxPacketLifeTime
            init.maxRetransmits = localTrack.value.dataTrackOptions.maxRetransmits
            val channel = peerConnection!!.createDataChannel(publisherId, init)
            localTrack.value.addInternalChannel(localTrack.key, channel)
        }

    }

    /**
     * The raw SDP is wrapped as a description whose type comes from fromCanonicalForm, so
     * SdpType.ANSWER.value must be a canonical SDP type name.
     */
    fun setRemoteAnswer(answer: String) {
        setRemoteDescription(
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(SdpType.ANSWER.value),
                answer
            )
        )
    }

    /**
     * Forwards connection events to the PublisherListener with the publisher id added; onConnected
     * becomes onPeerConnected. onStats, onAddStream, onDataChannel, onRemoveStream and
     * onVADActivity are empty, so nothing reaches the listener for them.
     */
    class PublisherListenerAdapter(private val event: PublisherListener, private val id: String) : Listener {
        override fun onStatsReports(reports: Array<out StatsReport>) {
            event.onStatsReports(id, reports)
        }

        override fun onDisconnected() {
            Logger.info("onDisconnected $id")
            event.onDisconnected(id)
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
        }

        override fun onIceConnected() {
            event.onIceConnected(id)
        }

        override fun onAddStream(stream: MediaStream) {

        }

        override fun onConnected() {
            Logger.info("onConnected $id")
            event.onPeerConnected(id)
        }

        override fun onDataChannel(dc: DataChannel) {
        }

        override fun onIceCandidate(candidate: IceCandidate) {
            event.onLocalIceCandidate(id, candidate)
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            event.onIceCandidatesRemoved(id, candidates)
        }

        override fun onRemoveStream(stream: MediaStream) {
        }

        override fun onVADActivity(p0: Int) {
        }

        override fun onLocalDescription(sdp: SessionDescription) {
            event.onLocalDescription(id, sdp)
        }
    }

    /**
     * Owns the screen track delivered by the service. setPublisher must be called before binding,
     * or onTrackReady has no publisher to update.
     */
    class ScreenCastConnection : ServiceConnection {
        private var publisher: LocalPublisher? = null
        private var videoSource: LocalVideoTrack2? = null

        fun setPublisher(mpublisher: LocalPublisher) {
            publisher = mpublisher
        }

        /**
         * Stops and disposes the screen capturer, releases its track, and drops both references. A
         * callback that arrives after this finds publisher null and does nothing.
         */
        fun release() {
            videoSource?.capturer?.stopCapture()
            videoSource?.capturer?.dispose()
            videoSource?.release()
            publisher = null
            videoSource = null
        }

        /**
         * A binder that is not a ScreenCastBinder throws ClassCastException here.
         */
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as ScreenCastBinder
            binder.setCallback(object : ScreenCastListener {
                override fun onTrackReady(videoTrack: LocalVideoTrack2) {
                    // The screen track is not in getVideoSources, so only the configured
                    // capturers, the camera included, are stopped before it is swapped in.
                    videoSource = videoTrack
                    // Stop the other capturers before the screen track takes the camera sender
                    publisher?.let { pub ->
                        pub.getVideoSources().forEach { s -> s.value.capturer.stopCapture() }

                    }
                    publisher?.let { pub ->
                        pub.addVideoCapturer(videoTrack)

                    }
                }
            })
        }

        /**
         * This only releases the capture. The publisher's screenCastConnection stays set, so a
         * later release or resumeCameraCapture still unbinds it.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.info("ScreenCastService Disconnected")
            release()
        }
    }

    companion object
}
