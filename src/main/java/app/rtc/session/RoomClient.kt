/*
 * Joins a Janus video room as a publisher and subscribes to other publishers, turning signaling
 * events and WebRTC peer callbacks into calls on a RoomListener. Startup runs in a fixed order:
 * createRoomClient builds the peer connection parameters and connects, onOpen creates a session,
 * onSessionCreated sends the join, and onJoined builds the LocalPublisher. Each remote feed gets
 * its own PeerSession, keyed by publisher id in remotePublishers and matched to server messages by
 * handle id. Outgoing SDP and ICE candidates go through the send helpers, which always pass the
 * stored sessionId and a handle id. The companion holds one EGL context and one single-thread
 * executor that every RoomClient instance shares.
 */
package app.rtc.session

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zendavel.rtc.room.RTCStatsReportUtils
import com.zendavel.rtc.room.StatsReport
import com.zendavel.rtc.room.StatsReportUtils
import com.zendavel.rtc.room.TransportStats
import com.zendavel.rtc.room.TransportStatsData
import peerclient.ConferenceConfig
import app.contacts.AppPreferences
import logging.Logger
import model.PublisherInfo
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import janus.signaling.DestroySessionTransaction
import janus.signaling.JanusClient
import janus.signaling.PluginType
import janus.signaling.SignalingHandler
import videocall.sfu.ConnectParameters2
import java.text.DecimalFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Instances are meant to be made through createRoomClient, which calls initConference. Without
 * that call, peerConnectionParameters stays uninitialized and the first publisher construction
 * throws UninitializedPropertyAccessException.
 */
class RoomClient(private val context: Context, private val connectParameters: ConnectParameters2, private val listener: RoomListener) {
    interface RoomListener {
        fun onPublisherJoined(publisherId: String, displayName: String)
        fun onSessionReleased()
        fun onError(exception: Exception?)
        fun onAllPublishersLeft()
        fun onPeerError(peerSession: RoomClient, sdpId: String, errorMsg: String)
        fun onPeerDisconnected(peerSession: RoomClient, publisherId: String)
        fun onPublisherQuality(publisherId: String, status: Int)
        fun onLocalDisconnected(peerSession: RoomClient)
        fun onPublisherConnected(room: RoomClient, publisher: PeerSession)
        fun onPublisherRemoved(room: RoomClient, publisher: PeerSession)
        fun onStatsReport(publisherId: String, statsReport: StatsReport)
        fun onTransportStats(publisherId: String, transportStats: TransportStats)
    }

    interface CameraSwitchListener {
        fun onCameraSwitchDone(isFrontCamera: Boolean)
        fun onCameraSwitchError(errorDescription: String)
    }

    private lateinit var peerConnectionParameters: ConferenceConfig.PeerConnectionParameters
    /**
     * Stays 0 until onSessionCreated stores the server's id; every request sent before that
     * carries 0.
     */
    private var sessionId: Long = 0

    var localPublisher: LocalPublisher? = null
        private set
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Uses the publisher id as the key. The public remotePublishers below is the same map object,
     * so writes made from outside change this state too.
     */
    private val remotePublishersAlias  : MutableMap<String, PeerSession> = mutableMapOf()
    val remotePublishers: MutableMap<String, PeerSession> = remotePublishersAlias

    /**
     * Publishers that were in the room at join time and have not yet been subscribed. subscribe()
     * takes entries out of this map.
     */
    private val pendingPublishers: MutableMap<String, PublisherInfo> = mutableMapOf()
    /**
     * Holds local candidates from a subscriber session whose publisher id is not in
     * remotePublishers yet. onRemoteJsep sends them and clears the entry.
     */
    private val pendingIceCandidates: MutableMap<String, MutableList<IceCandidate>> = mutableMapOf()
    /**
     * Once set, every later join or subscribe sends the room and feed ids as Long instead of
     * String. Only disconnect() clears it.
     */
    val isNumericId = AtomicBoolean(false)
    /**
     * Holds state across calls, so each onStats result builds on the reports that came before it.
     */
    private val transportStats = TransportStatsData()

    private val peerListener: PublisherListener = object : PublisherListener {
        override fun onIceConnected(publisherId: String) {
            Logger.info("onIceConnected")
        }

        override fun onDisconnected(publisherId: String) {
            Logger.info("onDisconnected")
            // Only the loss of the local publisher tears down the whole session and the shared EGL
            // context and executor. Remote disconnects are only logged here.
            if (publisherId == localPublisher?.publisherId) {
                disconnect()
                releaseSharedResources()
            }
        }

        override fun onLocalIceCandidate(publisherId: String, candidate: IceCandidate) {
            Logger.info("onIceCandidate $publisherId")
            if (publisherId == localPublisher?.publisherId) {
                // A candidate from the local publisher goes straight out on its handle. A
                // candidate from a known subscriber goes out on that subscriber's handle. Any
                // other candidate is buffered by publisher id until the subscriber session exists.
                sendCandidateRequest(sessionId, localPublisher!!.handleId, candidate)
            } else {
                val remotePublisher = remotePublishers[publisherId]
                if (remotePublisher != null) {
                    sendCandidateRequest(sessionId, remotePublisher.handleId, candidate)
                } else if (pendingIceCandidates.containsKey(publisherId)) {
                    pendingIceCandidates[publisherId]!!.add(candidate)
                } else {
                    pendingIceCandidates[publisherId] = mutableListOf(candidate)
                }
            }
        }

        override fun onLocalDescription(publisherId: String, sessionDescription: SessionDescription) {
            Logger.info("onLocalDescription $publisherId, ${sessionDescription.type}")
            // The local publisher produces an offer, sent as a configure request. A remote session
            // produces an answer, sent as a start request. A description from an unknown remote id
            // is logged and dropped.
            if ((localPublisher != null) && publisherId == localPublisher!!.publisherId) {
                sendOfferRequest(sessionId, localPublisher!!.handleId, sessionDescription.description)
            } else {
                if (!remotePublishers.containsKey(publisherId)) {
                    Logger.error("The publisher $publisherId is not found.")
                    return
                }
                sendAnswerRequest(sessionId, remotePublishers.getValue(publisherId).handleId, sessionDescription.description)
            }
        }

        override fun onPeerConnectionError(publisherId: String, error: String) {
            Logger.error("onPeerConnectionError: $error")
            // The listener hears about the error only for the local publisher, but disconnectPeer
            // runs for any id. For the local id the removal finds nothing, yet onAllPublishersLeft
            // still fires if no remote sessions remain.
            if (publisherId == localPublisher?.publisherId) {
                listener.onPeerError(this@RoomClient, publisherId, error)
            }
            disconnectPeer(publisherId)
        }

        override fun onStatsReports(publisherId: String, stats: Array<out org.webrtc.StatsReport>) {
            val subscriptionId = localPublisher?.publisherId
            // When parse returns null, nothing is posted and the listener is not called. When a
            // pair is found, its netQuality goes to the matching remote session before the
            // listener gets the full report.
            val candidatePair = StatsReportUtils.parse(subscriptionId, publisherId, stats)
            if (candidatePair != null) {
                remotePublishers[publisherId]?.connectionState?.postValue(candidatePair.netQuality)
                listener.onStatsReport(publisherId, candidatePair)
            }
        }

        override fun onStats(publisherId: String, reports: RTCStatsReport?) {
            val subscriptionId = localPublisher?.publisherId
            val statsReport: StatsReport = RTCStatsReportUtils.parse(subscriptionId, publisherId, reports)
            // Unlike onStatsReports, the listener call here is posted to the main looper.
            val stats: TransportStats = transportStats.update(reports, statsReport)
            handler.post { listener.onTransportStats(publisherId, stats) }
        }

        override fun onIceDisconnected(publisherId: String) {
            Logger.info("onIceDisconnected")
        }

        override fun onPeerConnectionClosed(publisherId: String) {
            Logger.info("onPeerConnectionClosed")
        }

        override fun onPeerConnected(id: String) {
            Logger.info("onConnected")
            handler.post {
                if (localPublisher != null && id == localPublisher!!.publisherId) {
                    listener.onLocalDisconnected(this@RoomClient)
                    val publisherIds = pendingPublishers.map { it.value.publisherId }
                    for (publisherId in publisherIds) {
                        listener.onPeerDisconnected(this@RoomClient, publisherId)
                    }
                } else {
                    remotePublishers[id]?.let { listener.onPublisherConnected(this@RoomClient, it) }
                }
            }
        }

        override fun onPeerStatus(publisherId: String, statusCode: Int) {
            handler.post { listener.onPublisherQuality(publisherId, statusCode) }
        }

        override fun onIceCandidatesRemoved(publisherId: String, candidates: Array<out IceCandidate>) {
            Logger.info("onIceCandidatesRemoved $publisherId $candidates")
        }

    }

    private val janusListener: SignalingHandler.EventListener = object : SignalingHandler.EventListener {
        override fun onOpen() {
            createSession()
        }

        override fun onClose(code: Int, reason: String?) {
            Logger.info("onClose code = $code, reason = $reason")
            handler.post { onPeerClose(code) }
        }

        // Stores the LocalPublisher, then records every publisher that was already in the room as
        // pending. A duplicate id overwrites the earlier entry. No subscription is sent until
        // subscribe() is called with that id.
        override fun onJoined(
            publisherId: String,
            index: Int,
            handleId: Long,
            pendingPublishers: List<PublisherInfo>
        ) {
            val publisher = LocalPublisher(
                publisherId,
                index,
                handleId,
                context,
                getOrCreateEglBase(),
                connectParameters,
                peerConnectionParameters,
                getOrCreateExecutor(),
                peerListener
            )
            localPublisher = publisher
            for (info in pendingPublishers) {
                this@RoomClient.pendingPublishers[info.publisherId] = info
            }
        }

        override fun onPublishAnswer(answer: String) {
            // Assumes onJoined has already set localPublisher. Otherwise the !! throws
            // NullPointerException.
            localPublisher!!.setRemoteAnswer(answer)
        }

        override fun onError(exception: Exception?) {
            handler.post { listener.onError(exception) }
        }

        override fun onRemoteCandidate(handleId: Long, candidate: IceCandidate) {
            // Routes the candidate by handle id: first to the local publisher, then to the first
            // remote session with the same handle. A candidate with no match is dropped without
            // notice.
            if (localPublisher != null && localPublisher?.handleId == handleId) {
                localPublisher!!.addRemoteIceCandidate(candidate)
            } else {
                val remoteSession = remotePublishers.values.find { it.handleId == handleId }
                remoteSession?.addRemoteIceCandidate(candidate)
            }
        }

        // The PeerSession is stored before the offer is applied, so its answer and local
        // candidates can be found by publisher id. Candidates buffered for it are sent to the
        // server once the offer is set, and then dropped from the buffer.
        override fun onRemoteJsep(publisherId: String, handleId: Long, displayName: String, sdpString: String) {
            // Subscriber sessions always use index 0 and share the companion's EGL context and
            // executor with the local publisher.
            val peer = PeerSession(
                publisherId, 0, handleId, displayName, context, getOrCreateEglBase(),
                connectParameters, peerConnectionParameters, getOrCreateExecutor(), peerListener
            )
            remotePublishers[publisherId] = peer
            peer.handleOffer(sdpString)
            if (!pendingIceCandidates.isEmpty() && pendingIceCandidates.containsKey(publisherId)) {
                for (candidate in pendingIceCandidates[publisherId]!!) {
                    sendCandidateRequest(sessionId, peer.handleId, candidate)
                }
                pendingIceCandidates.remove(publisherId)
            }
        }

        override fun onSignal(payload: String) {
            // getString and getLong throw JSONException when janus, session_id or sender is
            // missing. Every payload must carry all three fields.
            val signalJson = JSONObject(payload)
            val event = signalJson.getString("janus")
            val signalSessionId = signalJson.getLong("session_id")
            val sender = signalJson.getLong("sender")

            // Plugin events are handled only when they belong to the current session and come from
            // the local publisher's handle. Every other event falls through to the hangup check.
            if (event == "event" && signalSessionId == sessionId) {
                localPublisher?.let { publisher ->
                    if (sender == publisher.handleId) {
                        handlePluginEvent(signalJson)
                        return
                    }
                }
            }

            if (event == "hangup" && signalSessionId == sessionId) {
                // Safe to call while iterating because disconnectPeer posts the removal to the
                // main looper instead of changing the map during the loop.
                for ((publisherId, publisher) in remotePublishers) {
                    if (publisher.handleId == sender) {
                        disconnectPeer(publisherId)
                    }
                }
            }
        }

        override fun onSessionCreated(sessionId: Long) {
            // The session id must be stored before the join, because every later request reads
            // this field.
            this@RoomClient.sessionId = sessionId
            sendJoinRequest(sessionId, connectParameters.roomId, connectParameters.deviceId, connectParameters.displayName)
        }

        private fun handlePluginEvent(signalJson: JSONObject) {
            // Events without plugindata are ignored. getJSONObject throws if plugindata has no
            // data object. Only video-room plugin data is handled further.
            val pluginData = signalJson.optJSONObject("plugindata") ?: return
            val plugin = pluginData.getJSONObject("data")
            if (pluginData.optString("plugin") == PluginType.VIDEO_ROOM.pluginName) {
                handleVideoRoomData(plugin)
            }
        }

        private fun handleVideoRoomData(data: JSONObject) {
            data.optJSONArray("publishers")?.let { publishersArray ->
                for (index in 0 until publishersArray.length()) {
                    publishersArray.get(index).let { item ->
                        val publisher = item as JSONObject
                        val display: String = publisher.optString("display")

                        // Publishers whose display name starts with a client prefix are not subscribed to
                        if (display.startsWith("browser-", ignoreCase = true) ||
                            display.startsWith("android-", ignoreCase = true) ||
                            display.startsWith("iOS-", ignoreCase = true)) {
                            return@let
                        }

                        // optString turns a numeric id into its text, so padding happens only when
                        // id is absent or an empty string. In that case optLong supplies the
                        // number, and a failed format keeps the unpadded text.
                        var peerId = publisher.optString("id", "")
                        if (peerId.isEmpty()) {
                            peerId = run {
                                val longId = publisher.optLong("id").toString()
                                try {
                                    // Pads to eight digits, so 42 becomes 00000042.
                                    val df = DecimalFormat("00000000")
                                    df.format(longId.toLong())
                                } catch (e: Exception) {
                                    longId
                                }
                            }
                            // Taking this branch switches the whole client to numeric ids. This
                            // subscribe and every later one convert the room and feed with
                            // toLong(), which throws NumberFormatException for non-numeric text.
                            isNumericId.set(true)
                        }

                        if (isNumericId.get()) {
                            sendSubscribe(sessionId, connectParameters.roomId.toLong(), peerId.toLong())
                        } else {
                            sendSubscribe(sessionId, connectParameters.roomId, peerId)
                        }
                    }
                }
            }

            // A top-level display marks a single joining publisher. Its id is padded the same way,
            // but isNumericId is left unchanged, and the listener is called directly on the
            // signaling thread rather than posted.
            data.optString("display").takeIf { it.isNotEmpty() }?.let { display ->
                var peerId =  data.optString("id", "")
                if (peerId.isEmpty()) {
                    peerId = run {
                        val longId = data.optLong("id").toString()
                        try {
                            val df = DecimalFormat("00000000")
                            df.format(longId.toLong())
                        } catch (e: Exception) {
                            longId
                        }
                    }
                }
                listener.onPublisherJoined(peerId, display)
            }

            // If leaving is missing, optLong yields 0, so leavingId becomes "0". The check below
            // skips "0", empty and "ok", so only a real publisher id reaches disconnectPeer.
            val leavingId =  data.optString("leaving", "").ifEmpty {
                    data.optLong("leaving").toString()
                }

            if (leavingId.isNotEmpty() && leavingId != "0" && !leavingId.equals("ok", ignoreCase = true)) {
                disconnectPeer(leavingId)
            }
        }
    }

    private val webRtcClient: JanusClient = JanusClient(
        AppPreferences.getInstance(context).opaqueId,
        janusListener
    )

    /**
     * Must run before any publisher is created, since LocalPublisher and PeerSession both read
     * peerConnectionParameters.
     */
    private fun initConference(serverUrl: List<String>) {
        peerConnectionParameters = ConferenceParametersBuilder(context).build(connectParameters)
        webRtcClient.connect(serverUrl)
    }

    private fun createSession() {
        Logger.info("createSession")
        webRtcClient.createSession()
    }

    /**
     * Removal, release and listener calls all run later on the main looper. onAllPublishersLeft
     * fires whenever the map is empty after the removal, even if the id was never in it.
     */
    private fun disconnectPeer(publisherId: String) {
        Logger.info("disconnectPeer $publisherId")
        handler.post {
            val remotePublisher = remotePublishers.remove(publisherId)
            if (remotePublisher != null) {
                remotePublisher.release()
                listener.onPublisherRemoved(this@RoomClient, remotePublisher)
            }
            if (remotePublishers.isEmpty()) {
                listener.onAllPublishersLeft()
            }
        }
    }

    /**
     * Close codes 2 and 3 report a released session. Every other code is reported as all
     * publishers having left.
     */
    private fun onPeerClose(code: Int) {
        if (code == 2 || code == 3) {
            listener.onSessionReleased()
        } else {
            listener.onAllPublishersLeft()
        }
    }

    /**
     * T lets the first join send the connection parameters as given, while retryJoin sends the
     * room and device ids as Long.
     */
    private fun <T> sendJoinRequest(sessionId: Long, roomId: T, deviceId: T, displayName: String) {
        Logger.info("joinRoom")
        val joinRequest = JSONObject()
        joinRequest.put("request", "join")
        joinRequest.put("room", roomId)
        joinRequest.put("ptype", "publisher")
        joinRequest.put("id", deviceId)
        joinRequest.put("display", displayName)
        webRtcClient.attachVideoRoom(sessionId, joinRequest)
    }

    /**
     * Shuts down the shared executor and then releases the shared EGL context. This affects every
     * RoomClient, because both live in the companion.
     */
    private fun releaseSharedResources() {
        Logger.info("release")
        onSessionReleased()
        releaseEgl()
    }

    /**
     * At every call site the first argument is the session id and the second is the remote handle
     * id. The SDP is sent as an answer together with a start request for this room.
     */
    private fun sendAnswerRequest(handleId: Long, publisherId: Long, sdp: String) {
        Logger.info("sendAnswer")
        val startRequest = JSONObject()
        startRequest.put("request", "start")
        startRequest.put("room", connectParameters.roomId)
        val body = JSONObject()
        body.put("sdp", sdp)
        body.put("type", "answer")
        webRtcClient.sendAnswer(handleId, publisherId, startRequest, body)
    }

    /**
     * Callers pass the session id first and the handle id second. The candidate is serialized with
     * the sdp, sdpMid and sdpMLineIndex keys.
     */
    private fun sendCandidateRequest(handleId: Long, feedId: Long, iceCandidate: IceCandidate) {
        val candidate = JSONObject()
        candidate.put("candidate", iceCandidate.sdp)
        candidate.put("sdpMid", iceCandidate.sdpMid)
        candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex)
        webRtcClient.sendCandidate(handleId, feedId, candidate)
    }

    private fun sendOfferRequest(handleId: Long, feedId: Long, sdp: String) {
        Logger.info("sendOffer")
        val publishRequest = JSONObject()
        // Asks the server to publish both audio and video, with the local SDP attached as the
        // offer.
        publishRequest.put("request", "configure")
        publishRequest.put("audio", true)
        publishRequest.put("video", true)

        val body = JSONObject()
        body.put("sdp", sdp)
        body.put("type", "offer")
        webRtcClient.sendOffer(handleId, feedId, publishRequest, body)
    }

    /**
     * Create a new subscription
     */
    private fun<T> sendSubscribe(sessionId: Long, roomId: T, publisherId: T) {
        // Sends a subscriber join for one feed. T keeps room and feed the same type, either both
        // String or both Long.
        Logger.info("private subscribe")
        val subscribeRequest = JSONObject()
        subscribeRequest.put("request", "join")
        subscribeRequest.put("room", roomId)
        subscribeRequest.put("ptype", "subscriber")
        subscribeRequest.put(
            "feed",
            publisherId
        )
        webRtcClient.attachSubscriberRoom(sessionId, subscribeRequest)
    }

    fun disconnect() {
        Logger.info("disconnect")
        // Resetting the flag here means the next session starts by sending ids as String again.
        isNumericId.set(false)
        // Each remote handle is detached before its session is released. The map is cleared only
        // after the loop finishes, so the iteration never sees its own changes.
        for ((_, value) in remotePublishers.entries) {
            webRtcClient.detachHandle(sessionId, value.handleId)
            value.release()
        }
        remotePublishers.clear()
        if (localPublisher != null) {
            webRtcClient.detachHandle(sessionId, localPublisher!!.handleId)
        }
        localPublisher?.release()
        localPublisher = null

        // To release the session
        webRtcClient.destroySession(sessionId, object : DestroySessionTransaction.DestroySessionListener {
            override fun onDestroyed(session_id: Long) {
                Logger.info("Destroy janus session success!!")
                webRtcClient.disconnect()
            }

            override fun onDestroyFailed(session_id: Long) {
                Logger.error("Destroy janus session failed!!")
                webRtcClient.disconnect()
            }
        })
    }

    /**
     * Unlike disconnect(), this detaches only the local handle. It leaves remote sessions, the
     * local publisher and the numeric-id flag as they are.
     */
    fun destroySession() {
        if (localPublisher != null) {
            webRtcClient.detachHandle(sessionId, localPublisher!!.handleId)
        }
        webRtcClient.destroySession(sessionId, object : DestroySessionTransaction.DestroySessionListener {
            override fun onDestroyed(session_id: Long) {
                Logger.info("Destroy janus session success!!")
                webRtcClient.disconnect()
            }

            override fun onDestroyFailed(session_id: Long) {
                Logger.error("Destroy janus session failed!!")
                webRtcClient.disconnect()
            }
        })
    }

    /**
     * Switches the client to numeric ids before rejoining. The room id must therefore be numeric,
     * or toLong() throws NumberFormatException.
     */
    fun retryJoin(feedId: Long, displayName: String) {
        isNumericId.set(true)
        Logger.info("retryJoin TypeCasting = " + isNumericId.get())
        sendJoinRequest(sessionId, connectParameters.roomId.toLong(), feedId, displayName)
    }

    fun updateDisplayName(room: Long, display: String) {
        webRtcClient.updateDisplayName(sessionId, room, display)
    }

    fun subscribe(publisherId: String) {
        Logger.info("subscribe $publisherId")
        Logger.info("subscribe TypeCasting = ${isNumericId.get()}")
        // A subscription is sent only for an id that is still pending from the join. Because the
        // entry is removed, a second call with the same id sends nothing.
        if (pendingPublishers.remove(publisherId) != null) {
            if (isNumericId.get()) {
                sendSubscribe(sessionId, connectParameters.roomId.toLong(), publisherId.toLong())
            } else {
                sendSubscribe(sessionId, connectParameters.roomId, publisherId)
            }
        }
    }

    companion object {
        /**
         * Shared by all RoomClient instances. onSessionReleased and releaseEgl set these back to
         * null so that the next getter creates fresh ones.
         */
        private var executor: ExecutorService? = null
        private var eglBase: EglBase? = null

        private fun releaseEgl() {
            if (eglBase != null) {
                eglBase?.release()
            }
            eglBase = null
        }

        private fun onSessionReleased() {
            Logger.info("releaseExecutor")
            if (executor != null) {
                executor?.shutdown()
            }
            executor = null
        }

        fun createRoomClient(
            context: Context, serverUrl: List<String>, connectParameters: ConnectParameters2,
            listener: RoomListener
        ): RoomClient {
            val roomClient = RoomClient(context, connectParameters, listener)
            roomClient.initConference(serverUrl)
            return roomClient
        }

        /**
         * Creates the EGL context lazily on first use and returns the same one until releaseEgl
         * runs. Every publisher session shares it.
         */
        fun getOrCreateEglBase(): EglBase {
            if (eglBase == null) {
                eglBase = EglBase.create()
            }
            return eglBase!!
        }

        /**
         * One single-thread executor serves every session, so all of their work runs in submission
         * order until onSessionReleased shuts it down.
         */
        fun getOrCreateExecutor(): ExecutorService {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor()
            }
            return executor!!
        }
    }
}
