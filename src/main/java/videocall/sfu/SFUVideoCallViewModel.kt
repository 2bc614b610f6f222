/*
 * Runs one SFU video call inside a view model. startCall builds the local mic, camera and
 * data-channel tracks, fetches TURN credentials on an IO coroutine, then creates a RoomClient on
 * the main thread, and all room events arrive in sessionListener. Remote publishers are kept in
 * publishers and shown as tiles through stateHolder, named first from their encoded display string
 * and then from a contacts lookup. Local mic and camera changes go through toggleAudio and
 * toggleVideo, which update the tile, send a data-channel message and republish a Base64 JSON
 * display token. setTunnels must be called before the room client is created.
 */
package videocall.sfu

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import app.call.CallViewModel
import app.call.PeerView
import call.CallAnswer
import call.CallController
import call.OutgoingCall
import app.call2.CallState
import app.call2.CallStatus
import app.call2.ClientUid
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.videocall.sfu.data.Body
import com.zendavel.koimeeter.videocall.sfu.data.DataChannelMsg
import com.zendavel.koimeeter.videocall.sfu.data.JanusDisplay
import com.zendavel.koimeeter.videocall.sfu.data.source.remote.TurnService
import com.zendavel.koimeeter.videocall.sfu.data.source.remote.models.IceServer
import com.zendavel.koimeeter.videocall.sfu.data.source.remote.models.TurnServerQuery
import com.zendavel.rtc.room.StatsReport
import com.zendavel.rtc.room.TransportStats
import com.squareup.moshi.Moshi
import app.rtc.RtcArch
import datachannel.DataChannelEvent
import app.errors.ErrorDialogManager
import janus.signaling.JanusException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import app.api.ApiFactory
import app.rtc.session.AudioCodec2
import app.rtc.session.AudioProcessingOptions
import app.rtc.session.CameraCaptureManager2
import app.rtc.session.DataChannelTrack
import app.rtc.session.DataTrackOptions
import app.rtc.session.LocalAudioTrack2
import app.rtc.session.LocalPublisher
import app.rtc.session.LocalVideoTrack2
import app.rtc.session.PeerSession
import app.rtc.session.PublisherBase
import app.rtc.session.RemoteVideoTrack2
import app.rtc.session.RoomClient
import rtc.VideoCaptureOptions
import app.rtc.session.VideoCodec2
import app.rtc.session.VideoResolution
import app.call.CallProtocol
import app.contacts.AppPreferences
import app.contacts.ContactsHelper
import util.Disposables

/**
 * Per-call state lives in fields rather than arguments, so one instance serves one call. The
 * started flag makes any later startCall on the same instance return early.
 */
class SFUVideoCallViewModel(
    private val context: Application,
    private val sharedPrefs: AppPreferences
) : CallViewModel(context) {
    /**
     * Maps publisher ids to the local or remote publisher. publishLocal and
     * registerRemotePublisher fill it. onPublisherJoined reads it to set the flags and
     * selectDevice reads it for connection state. hangUp and onCleared empty it.
     */
    private val publishers: MutableMap<String, PublisherBase> = mutableMapOf()

    /**
     * Holds the user's wanted camera state, apart from cameraEnabled, which mirrors the track. It
     * starts from startCall's enabled argument and changes only when the toggle-video button is
     * clicked.
     */
    private var videoEnabled = true

    private val moshi by lazy {
        Moshi.Builder().build()
    }
    private val disposables = Disposables()

    /**
     * extraHost and gateway are set from startCall's host and partnerCode and copied into outgoing
     * call metadata by onContactsLoaded. They stay empty until startCall runs.
     */
    private var extraHost = ""
    private var selfId = ""
    private var gateway = ""

    private val turnService: TurnService by lazy {
        ApiFactory.instance().turnService()
    }

    /**
     * Set once by startCall and never cleared here. While it is false, sessionListener disconnects
     * any room that reports in instead of keeping it.
     */
    private var started = false

    /** Whether the local publisher sends the screen instead of the camera. */
    private val screenSharing = MutableLiveData(false)

    /**
     * Holds the running media-state broadcast. Each new remote publisher cancels it and starts a
     * fresh one, and onFinish sets it back to null.
     */
    private var timer: CountDownTimer? = null

    private lateinit var cameraCaptureManager: CameraCaptureManager2
    private lateinit var localAudioTrack: LocalAudioTrack2
    private lateinit var localVideoTrack: LocalVideoTrack2
    private lateinit var localDataChannel: DataChannelTrack
    /**
     * Must be set through setTunnels before startCall's coroutine reaches createRoomClient, or
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var tunnels: List<String>

    /**
     * Assigned by startCall's coroutine from createRoomClient and again by the listener's first
     * callback. While it is null, hangUp treats the call as having no room and completes at once.
     */
    private var session: RoomClient? = null
    private var localPublisher: LocalPublisher? = null

    /**
     * Receives room events. Callbacks that write callStatus.value rely on main-thread delivery,
     * because LiveData's setValue must run on the main thread. The others use postValue, which
     * works from any thread.
     */
    private val sessionListener = object : RoomClient.RoomListener {
        override fun onLocalDisconnected(session: RoomClient) {
            Logger.d("onConnected")
            // A connection that arrives before startCall is dropped and never stored.
            if (!started) {
                session.disconnect()
                return
            }
            // The session and localPublisher are stored before publishLocal runs, because
            // publishLocal reapplies the mic and camera choices through toggleAudio and
            // toggleVideo. Those do nothing while localPublisher is null.
            this@SFUVideoCallViewModel.session = session
            localPublisher = session.localPublisher
            session.localPublisher?.let { publishLocal(it) }
        }

        // Records the latest quality value reported for each publisher id, overwriting the
        // previous one.
        override fun onPublisherQuality(id: String, quality: Int) {
            speakerMap[id] = quality
        }

        override fun onTransportStats(id: String, stats: TransportStats) {
            // Only the focused tile's stats are posted, so the stats views follow whichever peer
            // stateHolder has in front.
            if (id == stateHolder.getFocusedId()) {
                transportStats.postValue(stats)
            }
        }

        override fun onStatsReport(id: String, report: StatsReport) {
            if (id == stateHolder.getFocusedId()) {
                statsReport.postValue(report)
            }
        }

        override fun onPeerError(session: RoomClient, publisherId: String, message: String) {
            // The whole session is destroyed for one publisher's error, so any peer error ends the
            // call with SFU_ICE_FAILED.
            session.destroySession()
            callStatus.postValue(CallStatus.SFU_ICE_FAILED)
        }

        override fun onAllPublishersLeft() {
            Logger.d("onClosed")
            callStatus.value = CallStatus.COMPLETE
        }

        override fun onPublisherConnected(session: RoomClient, remotePublisher: PeerSession) {
            Logger.d("onSubscribed $remotePublisher")
            registerRemotePublisher(remotePublisher)
            // Restarting the countdown makes the newcomer receive the local mic and camera state
            // every two seconds over the next ten seconds.
            timer?.cancel()
            startCountdown()
        }

        override fun onPeerDisconnected(session: RoomClient, publisherId: String) {
            Logger.d("onPublisherJoined $publisherId")
            // Whatever publisher id arrives here is subscribed to. The subscription's result comes
            // back through onPublisherConnected.
            session.subscribe(publisherId)
        }

        override fun onPublisherRemoved(session: RoomClient, remotePublisher: PeerSession) {
            Logger.d("onPublisherLeaved $remotePublisher")
            // Both the map entry and the tile are dropped, so a later rejoin under the same id
            // creates a fresh tile and new flag callbacks.
            publishers.remove(remotePublisher.publisherId)
            stateHolder.removePeer(remotePublisher.publisherId)
        }

        override fun onSessionReleased() {
            Logger.d("onConnectFailed")
            session?.disconnect()
            callStatus.value = CallStatus.COMPLETE
        }

        override fun onPublisherJoined(id: String, display: String) {
            // Example: the id "a.forward-7" splits into "a.forward" and "7", and "a.forward" into
            // "a" and "forward", which matches. Ids without a dash, without a dot in the first
            // part, or with another second section leave the flags untouched.
            val parts = id.split("-")
            if (parts.size > 1) {
                val sections = parts[0].split(".")
                if (sections.size > 1) {
                    when (sections[1]) {
                        "forward", "meeter" -> {
                            // The display string is Base64 JSON. Its camera and mic values are set
                            // on the publisher's ObservableBoolean flags, which fires the
                            // callbacks that bindPublisher registered.
                            val decoded = android.util.Base64.decode(
                                display.toByteArray(),
                                android.util.Base64.DEFAULT
                            )
                            val jsonAdapter =
                                moshi.adapter(JanusDisplay::class.java)
                            try {
                                val obj: JanusDisplay? =
                                    jsonAdapter.fromJson(String(decoded))
                                // A JSON literal null yields no object, and the flags keep their
                                // previous values.
                                if (null == obj) {
                                    return
                                }
                                publishers[id]?.cameraFlag!!.set(obj.camera)
                                publishers[id]?.micFlag!!.set(obj.mic)
                            } catch (e: Exception) {
                                Logger.e(Log.getStackTraceString(e))
                            }
                        }

                        else -> {}
                    }
                }
            }
        }

        override fun onError(t: Exception?) {
            Logger.d("onConnectError")
            // A JanusException goes to handleJanusError, which either retries the join or hangs
            // up. Any other error, including a null one, maps to one of two statuses and
            // disconnects the session.
            if (t is JanusException) {
                handleJanusError(t)
            } else {
                if (t is TimeoutException) {
                    callStatus.postValue(CallStatus.SFU_INTERNAL_SERVER_ERROR)
                } else {
                    callStatus.postValue(CallStatus.SFU_SERVER_OFFLINE)
                }
                session?.disconnect()
            }
        }
    }

    /**
     * Decodes the display as Base64, then as JSON. A bad encoding, bad JSON or a JSON null all end
     * in null, and the first two are logged.
     */
    private fun decodeDisplay(display: String): JanusDisplay? {
        return try {
            val decoded =
                android.util.Base64.decode(display.toByteArray(), android.util.Base64.DEFAULT)
            val jsonAdapter = moshi.adapter(
                JanusDisplay::class.java
            )
            jsonAdapter.fromJson(String(decoded))
        } catch (e: Exception) {
            Logger.e(Log.getStackTraceString(e))
            null
        }
    }

    // Display format with type casting: <prefix>.<prefix>.<base64 JSON>-<code>
    private fun extractName(decode: String, typeCasting: Boolean): String {
        var display = decode
        if (typeCasting) {
            val sections = display.split(".")
            if (sections.size > 2) {
                val parts = sections[2].split("-")
                val jsonAdapter = moshi.adapter(JanusDisplay::class.java)

                try {
                    val decoded = android.util.Base64.decode(
                        parts[0].toByteArray(),
                        android.util.Base64.DEFAULT
                    )
                    val obj: JanusDisplay? = jsonAdapter.fromJson(String(decoded))
                    display = obj?.displayName ?: parts[1]
                } catch (e: Exception) {
                    Logger.e(Log.getStackTraceString(e))
                    display = parts[1]
                }
            }
        } else {
            val obj: JanusDisplay? = decodeDisplay(display)
            // Without type casting, the whole string is the encoded JSON, and a failed decode
            // gives an empty name.
            display = obj?.displayName ?: ""
        }

        return display
    }

    /**
     * With type casting, any dash wins: "p.q.ENC-55" gives "55" without decoding anything. Only a
     * dash-free string has its third dot section decoded for koicode. In every path, a missing
     * code or a failure gives "".
     */
    private fun extractCode(decode: String, typeCasting: Boolean): String {
        var display = ""
        if (typeCasting) {
            val parts = decode.split("-")
            if (parts.size > 1) {
                display = parts[1]
            } else {
                val sections = parts[0].split(".")
                if (sections.size > 2) {
                    val decoded = android.util.Base64.decode(
                        sections[2].toByteArray(),
                        android.util.Base64.DEFAULT
                    )
                    val jsonAdapter = moshi.adapter(JanusDisplay::class.java)
                    try {
                        val obj: JanusDisplay? = jsonAdapter.fromJson(String(decoded))
                        obj?.let {
                            display = it.koicode ?: ""
                        }
                    } catch (e: Exception) {
                        Logger.e(Log.getStackTraceString(e))
                    }
                }
            }
        } else {
            val obj: JanusDisplay? = decodeDisplay(decode)
            obj?.let {
                display = it.koicode ?: ""
            }
        }

        return display
    }

    /**
     * Numeric ids pass through as they are. Any other id yields the text between its first and
     * second dash, so "a.b-55" gives "55". That value is the key used for the contacts lookup.
     */
    private fun stripPublishId(id: String): String {
        return if (id.toLongOrNull() != null) {
            id
        } else {
            val codes = id.split("-")
            codes[1]
        }
    }

    /**
     * Serialises this user's code, name and the given mic and camera flags to JSON, then Base64
     * without line breaks. With typeCasting, it is wrapped as prefix.encoded-code, the shape that
     * extractName and extractCode take apart.
     */
    private fun buildDisplayToken(mic: Boolean, camera: Boolean, typeCasting: Boolean): String {
        val display = JanusDisplay(
            sharedPrefs.koiCode,
            sharedPrefs.displayName,
            mic,
            camera
        )
        val jsonAdapter = moshi.adapter(JanusDisplay::class.java)
        val json = jsonAdapter.toJson(display)
        val encoded = android.util.Base64.encodeToString(json.toByteArray(), android.util.Base64.NO_WRAP)
        return if (typeCasting) "koitalk.android.$encoded-${sharedPrefs.koiCode}" else encoded
    }

    /**
     * The id is stored and mapped before the empty-id check, so an empty id still ends up in
     * publishers under "" but gets no tile.
     */
    private fun publishLocal(localPublisher: LocalPublisher) {
        Logger.d("Initial local publisher")
        val localId = localPublisher.publisherId
        storeLocalPeerId(localId)
        publishers[localId] = localPublisher
        if (localId.isEmpty()) {
            Logger.e("Cannot get local id")
            return
        }
        val localTile = SignalingChannel(
            context,
            localId,
            sharedPrefs.displayName,
            sharedPrefs.koiCode,
            RoomClient.getOrCreateEglBase(),
            true,
            sharedPrefs.avatarGlobalUrl,
            this
        )
        localTile.setUp()
        // Only a video source registered under "camera" is attached to the local tile. Without
        // one, the tile is added with no video.
        localPublisher.getVideoSources()["camera"]?.let { lvt ->
            localTile.setVideoTrack(lvt)
        }
        stateHolder.addPeer(localTile as PeerView)
        // audioEnabled and cameraEnabled hold choices made before the room connected. Both must be
        // non-null here, and a false value is applied now that localPublisher is set.
        if (!audioEnabled.value!!) {
            toggleAudio(false)
            audioEnabled.value = false
        }
        if (!cameraEnabled.value!!) {
            toggleVideo(false)
        }
    }

    private fun registerRemotePublisher(remotePublisher: PeerSession) {
        Logger.d("Initial remote publisher")

        // A publisher without the alias map, or without a "janus" entry in it, is never stored or
        // shown.
        if (null == remotePublisher.remoteVideoTracksAlias) {
            Logger.e("There is no video track.")
            return
        }

        val videoTrack: RemoteVideoTrack2 = remotePublisher.remoteVideoTracksAlias["janus"]
            ?: run {
                Logger.e("Camera track not found.")
                return
            }

        val id = remotePublisher.publisherId
        publishers[id] = remotePublisher

        // The first bind uses names parsed from the display string so the tile appears at once.
        // The contacts result then rebinds the same id, which takes bindPublisher's existing-tile
        // branch and only updates the name, avatar and track.
        bindPublisher(
            id,
            extractName(remotePublisher.displayName, session!!.isNumericId.get()),
            extractCode(remotePublisher.displayName, session!!.isNumericId.get()),
            "",
            videoTrack,
            remotePublisher
        )

        // A found contact's customizeName is preferred over its displayName when it is not empty.
        // A null result falls back to the parsed names, and an error clears the name and code.
        // Every outcome ends with cancelAll on the helper.
        ContactsHelper.getOrCreate(context)
            .queryByKoiCode(stripPublishId(id), object : ContactsHelper.ContactsListener {
                override fun onSuccess(contacts: Contacts?) {
                    contacts?.let {
                        bindPublisher(
                            id,
                            if (contacts.customizeName.isNotEmpty()) contacts.customizeName else contacts.displayName,
                            contacts.koiCode,
                            contacts.avatarGlobal,
                            videoTrack,
                            remotePublisher
                        )
                    } ?: run {
                        // Build default display for unknown person
                        bindPublisher(
                            id,
                            extractName(remotePublisher.displayName, session!!.isNumericId.get()),
                            extractCode(remotePublisher.displayName, session!!.isNumericId.get()),
                            "",
                            videoTrack,
                            remotePublisher
                        )
                    }

                    ContactsHelper.getOrCreate(
                        context
                    )
                        .cancelAll()
                }

                override fun onError(t: Throwable) {
                    Logger.e("Contacts list doesn't have the remote peer $id, this MUST NOT happen.")

                    // Build default display for unknown person
                    bindPublisher(
                        id,
                        "",
                        "",
                        "",
                        videoTrack,
                        remotePublisher
                    )

                    ContactsHelper.getOrCreate(context)
                        .cancelAll()
                }
            })
    }

    /**
     * The first call for an id creates the tile and registers the two flag callbacks. Later calls
     * update the display name, avatar and video track and return early, so callbacks are added
     * once per created tile. koiCode is only used when the tile is created.
     */
    private fun bindPublisher(
        publisherId: String,
        displayName: String,
        koiCode: String,
        avatarUrl: String,
        videoTrack: RemoteVideoTrack2,
        publisher: PublisherBase
    ) {
        val existing = stateHolder.getPeer(publisherId)
        val tile: PeerView
        if (existing == null) {
            val created = SignalingChannel(
                context,
                publisherId,
                displayName,
                koiCode,
                RoomClient.getOrCreateEglBase(),
                false,
                avatarUrl,
                this
            )
            tile = created
            created.setUp()
            created.setVideoTrack(videoTrack)
            stateHolder.addPeer(tile)
        } else {
            existing.setDisplayName(displayName)
            existing.updateAvatarUrl(avatarUrl)
            tile = existing
            (tile as? SignalingChannel)?.setVideoTrack(videoTrack)
            stateHolder.refreshPeers()
            return
        }

        // A flag can change on any thread. Posting to the tile's root view runs the stateHolder
        // update on the UI thread. A sender that is not an ObservableBoolean is ignored.
        publisher.cameraFlag.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                (sender as? ObservableBoolean)?.get()?.let { camera ->
                    tile.getRootView().post {
                        stateHolder.toggleVideo(publisherId, camera)
                    }
                }
            }
        })
        publisher.micFlag.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                (sender as? ObservableBoolean)?.get()?.let { mic ->
                    tile.getRootView().post {
                        stateHolder.toggleAudio(publisherId, mic)
                    }
                }
            }
        })
    }

    /**
     * The answer type is the lowercased enum name, so VIDEO is sent as "video". If building the
     * metadata throws JSONException, the error is logged and the call still goes out with whatever
     * was put before the failure.
     */
    fun answerCall(session: String, videoCall: Boolean) {
        Logger.d("answer")
        val metaData = JSONObject()
        try {
            val answerType = (if (videoCall) CallProtocol.AnswerType.VIDEO else CallProtocol.AnswerType.AUDIO).name.lowercase()
            metaData.put("answer_type", answerType)
            metaData.put("extra_meeting_tunnel", "meetinTunnel")
            metaData.put("meeting_uid", ClientUid.getInstance().getUid())
            metaData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (err: JSONException) {
            Logger.e(Log.getStackTraceString(err))
        }

        CallController.answerCall(
            context,
            session,
            metaData,
            object : CallController.AnswerCallback {
                override fun onAnswered(response: CallAnswer) {
                    Logger.d("on answerCall success")
                    Logger.d("answerCall " + response.response)

                    // The callback may arrive off the main thread, so success posts its status.
                    // Failure writes value directly and so expects to run on the main thread.
                    callStatus.postValue(CallStatus.ANSWERED)
                }

                override fun onFailure(caught: Throwable) {
                    Logger.e("Failed to answer a call." + Log.getStackTraceString(caught))
                    ErrorDialogManager.getInstance(
                        context
                    ).show(ErrorDialogManager.ErrorCode.BACKEND_TIMEOUT, caught)
                    callStatus.value = CallStatus.FAILED
                }
            })
    }

    /**
     * Places an outgoing call to every contact whose deviceType is empty or is not a substring of
     * "NAS,QNE", so types such as "NAS" are skipped. Metadata is built per contact, and the host
     * and gateway are empty before startCall.
     */
    override fun onContactsLoaded(contacts: List<Contacts>) {
        contacts.forEach {
            if (it.deviceType.isEmpty() || !"NAS,QNE".contains(it.deviceType)) {
                val metaData = JSONObject()
                try {
                    metaData.put("extra_host", extraHost)
                    metaData.put("gateway", gateway)
                    metaData.put("extra_partner_name", sharedPrefs.displayName)
                    metaData.put("extra_partner_code", sharedPrefs.koiCode)
                    metaData.put("meeting_uid", "YouShouldCallYourself")
                    metaData.put("caller_type", "KOIMEETER_ANDROID")
                } catch (err: JSONException) {
                    Logger.e(Log.getStackTraceString(err))
                }

                CallController.startCall(
                    context,
                    it.deviceId,
                    hideDelay,
                    metaData,
                    callCallback,
                    true
                )
            }
        }
    }

    override fun onPeerJoined(deviceId: String) {
    }

    fun setTunnels(tunnels: List<String>) {
        this.tunnels = tunnels
    }

    /**
     * The architecture is set before the started check, so even a repeated call sets it. The first
     * call stores its arguments, builds the tracks and publisher params, then starts the TURN
     * fetch. The room is created only after that fetch succeeds or fails.
     */
    override fun startCall(host: String, partnerCode: String, self: String, session: String, enabled: Boolean) {
        CallState.setArchitecture(RtcArch.SFU)

        if (started) {
            Logger.d("Already started")
            return
        }

        setLastInteraction(SystemClock.elapsedRealtime())
        started = true
        extraHost = host
        gateway = partnerCode
        selfId = self
        videoEnabled = enabled

        val audioOptions = AudioProcessingOptions.Builder().build()
        localAudioTrack = LocalAudioTrack2(context, "mic", audioOptions)

        // Capture is requested at 30 frames per second at the preferred resolution.
        val captureOptions = VideoCaptureOptions.Builder()
            .setFrameRate(30)
            .setResolution(VideoResolution.preferred())
            .build()

        this.cameraCaptureManager = CameraCaptureManager2(context)
        // enabled is passed into the camera track, so capture starts on or off to match the
        // caller's choice.
        localVideoTrack = LocalVideoTrack2(
            context, "camera", captureOptions, cameraCaptureManager.videoCapturer, enabled
        )
        // Ordered delivery keeps media-state messages arriving in the order toggleAudio,
        // toggleVideo and the countdown send them.
        localDataChannel = DataChannelTrack(
            "JanusDataChannel",
            DataTrackOptions.Builder()
                .setOrdered(true)
                .setMaxPacketLifeTime(-1)
                .setMaxRetransmits(-1).build()
        )

        // The initial display token always has mic set to true, the camera set to enabled and no
        // type casting. handleJanusError's retry switches to the type-cast form.
        val builder = PublisherParams.Builder(
            "123",
            sharedPrefs.opaqueId,
            buildDisplayToken(true, enabled, false)
        ).setAudioCodec(AudioCodec2.OPUS)
            .setVideoCodec(VideoCodec2.H264)
            .setAudioTracks(listOf(localAudioTrack))
            .setVideoTracks(listOf(localVideoTrack))
            .setDataTracks(listOf(localDataChannel))

        val iceServerList = ArrayList<IceServer>()
        // The TURN request runs on IO. The result is handled on Main, where the ICE list is
        // finished and the room client is created. The builder and list are shared only across
        // this handoff.
        CoroutineScope(Dispatchers.IO)
            .launch {
                // The TURN query is sent as a URL-safe Base64 encoded JSON key
                val query = TurnServerQuery(sharedPrefs.accessToken, sharedPrefs.deviceId)
                val adapter = Moshi.Builder().build().adapter(TurnServerQuery::class.java)
                val apiKeyJson = adapter.toJson(query)
                val apiKey = Base64.encodeToString(apiKeyJson.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
                // Any exception from the request is logged and treated as no response, so the call
                // goes ahead with STUN only.
                val turnResponse = try {
                    turnService.getTurnServer(apiKey)
                } catch (e: Exception) {
                    Logger.e(Log.getStackTraceString(e))
                    null
                }
                withContext(Dispatchers.Main) {
                    // A TURN entry is added only for a successful response with a body, and it
                    // goes ahead of the STUN entry.
                    if (turnResponse != null && turnResponse.isSuccessful) {
                        val respBody = turnResponse.body()
                        if (respBody != null) {
                            iceServerList.add(
                                IceServer(
                                    respBody.username,
                                    respBody.password,
                                    respBody.uris, 30000
                                )
                            )
                        }
                    }

                    iceServerList.add(IceServer("", "", defaultStunServers, 30000))

                    builder.setIceServers(iceServerList)
                    // tunnels is read here, so setTunnels must have run by the time this
                    // main-thread block executes.
                    this@SFUVideoCallViewModel.session = RoomClient.createRoomClient(
                        context,
                        tunnels,
                        builder.build(),
                        sessionListener
                    )
                }
            }

        // Changes from the audio manager go to refreshVideo, which turns video off when the
        // reported value is true.
        audioManager.setStateListener {
            refreshVideo(it)
        }
    }

    /**
     * Every click first shows the control panel, and only then acts on the view id.
     */
    override fun onViewClicked(view: View) {
        showControlPanel()

        val id = view.id
        when {
            id == R.id.fragment_video_call_hangup -> {
                hangUp()
            }

            id == R.id.fragment_video_call_stretch_view -> {
                // Toggles scaling on the focused tile and publishes its new type. The value is
                // null when no tile has the focused id.
                videoScalingType.value = stateHolder.getPeer(stateHolder.getFocusedId())?.toggleScalingType()
            }

            id == R.id.stop_sharing -> {
                if (null != localPublisher) {
                    stopSharing()
                    screenSharing.value = false
                }
            }

            id == R.id.fragment_video_call_switch_audio_device -> {
                audioManager.switchAudioDevice()
            }

            id == R.id.fragment_video_call_toggle_video -> {
                // cameraEnabled must be non-null. toggleVideo sets it from the track, so the read
                // below sees the new state.
                toggleVideo(!(cameraEnabled.value as Boolean))
                // Records the user's choice, which onResumeCall, onPauseCall and refreshVideo use
                // to decide whether to restore video.
                videoEnabled = cameraEnabled.value as Boolean
            }

            id == R.id.fragment_video_call_switch_camera -> {
                if (null != localPublisher) {
                    // When the switch finishes, the local tile is mirrored for the front camera
                    // and unmirrored for the back camera.
                    cameraCaptureManager.switchCamera(object : RoomClient.CameraSwitchListener {
                        override fun onCameraSwitchDone(front: Boolean) {
                            Logger.d("onCameraSwitchDone, isFrontCamera:$front")
                            val peer: PeerView? = stateHolder.getPeer(localPublisher!!.publisherId)
                            peer?.let {
                                it.setMirror2(front)
                            }
                        }

                        override fun onCameraSwitchError(error: String) {
                            Logger.d("onCameraSwitchError, error:$error")
                        }
                    })
                }
            }

            id == R.id.fragment_video_call_toggle_audio -> {
                toggleAudio(!(audioEnabled.value as Boolean))
            }
        }
    }

    /**
     * Pending handler messages are removed before super.onCleared, so a queued hide-panel message
     * cannot run after the view model is cleared.
     */
    override fun onCleared() {
        Logger.d("onCleared")
        disposables.dispose()
        publishers.clear()
        stateHolder.recycle()
        messageHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * The audio-muted flag doubles as a hang-up guard: it is set first, so a second call returns
     * early. With no room, the call completes at once and the flag is reset. With a room, only
     * disconnect is called and the flag stays set.
     */
    override fun hangUp() {
        if (isAudioMuted()) {
            return
        }
        setAudioMuted(true)

        messageHandler.sendEmptyMessage(MSG_HIDE_PANEL)

        localPublisher = null
        publishers.clear()

        stateHolder.recycle()

        if (null == this.session) {
            callStatus.value = CallStatus.COMPLETE
            setAudioMuted(false)
        } else {
            session!!.disconnect()
        }
    }

    /**
     * Runs for ten seconds with a tick every two seconds. Each tick and the finish send both mic
     * and camera state, except while the screen is being shared.
     */
    private fun startCountdown() {
        timer = object : CountDownTimer(
            10000,
            2000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                if (!screenSharing.value!!) {
                    sendMediaStates()
                }
            }

            override fun onFinish() {
                if (!screenSharing.value!!) {
                    sendMediaStates()
                }

                timer = null
            }
        }.apply {
            start()
        }
    }

    /**
     * Sends a camera-only media-control message and leaves mic unset in the body.
     */
    private fun sendVideoState(camera: Boolean) {
        val dataChannelMsg = DataChannelMsg()
        dataChannelMsg.from = sharedPrefs.opaqueId
        dataChannelMsg.event = DataChannelEvent.MEDIA_CONTROL.value
        val body = Body()
        body.camera = camera
        dataChannelMsg.body = body
        sendDataMessage(dataChannelMsg)
    }

    /**
     * Sends both flags as they currently stand in cameraEnabled and audioEnabled.
     */
    private fun sendMediaStates() {
        val dataChannelMsg = DataChannelMsg()
        dataChannelMsg.from = sharedPrefs.opaqueId
        dataChannelMsg.event = DataChannelEvent.MEDIA_CONTROL.value
        val body = Body()
        body.camera = cameraEnabled.value
        body.mic = audioEnabled.value
        dataChannelMsg.body = body

        sendDataMessage(dataChannelMsg)
    }

    /**
     * localDataChannel is lateinit, so this must not run before startCall.
     */
    private fun sendDataMessage(dataChannelMsg: DataChannelMsg?) {
        // Every media-control message goes through this JSON serialisation and is sent on the
        // local data channel.
        val jsonAdapter = moshi.adapter(DataChannelMsg::class.java)

        val json = jsonAdapter.toJson(dataChannelMsg)
        localDataChannel.sendMessage(json)
    }

    /**
     * Answers and rejects are only logged here and do not change callStatus.
     */
    override fun onAnswerReceived(
        callee: String,
        session: String,
        deviceType: String,
        answerType: CallProtocol.AnswerType
    ) {
        Logger.d("onAnswerReceived $callee $session $deviceType $answerType")
    }

    override fun onRejectReceived(
        rejectType: CallProtocol.RejectType,
        rejectState: CallProtocol.RejectState,
        callee: String,
        session: String,
        transferTarget: String
    ) {
        Logger.d("onRejectReceived $rejectType $rejectState $callee $session")
    }

    override fun onTransferCall(body: JSONObject) {
    }

    override fun callSfu(host: String, sfuPending: Boolean) {
    }

    /**
     * The camera is restored only when a local publisher exists, the user wants video and the
     * screen is not being shared. onPauseCall applies the same test before turning it off.
     */
    override fun onResumeCall() {
        if (null != localPublisher && videoEnabled && !screenSharing.value!!) {
            toggleVideo(true)
        }
    }

    override fun onPauseCall() {
        if (null != localPublisher && videoEnabled && !screenSharing.value!!) {
            toggleVideo(false)
        }
    }

    /**
     * The value is inverted: a true report turns video off and a false one turns it on, under the
     * same user-choice and no-sharing test.
     */
    private fun refreshVideo(enabled: Boolean) {
        if (videoEnabled && !screenSharing.value!!) {
            toggleVideo(!enabled)
        }
    }

    /**
     * Each call moves one step through a cycle: a shown panel is hidden; otherwise visible
     * controls are hidden; otherwise the panel is shown.
     */
    override fun onPeersUpdated() {
        if (isPanelShown()) hideControlPanel()
        else if (!isPanelShown() && isControlsVisible()) hideCallControls()
        else showControlPanel()
    }

    override fun selectDevice(id: String) {
        Logger.d("onClick $id currentMain ${stateHolder.getFocusedId()}")
        // Clicking the focused tile cycles the panel and controls as onPeersUpdated does. Any other
        // tile is brought to the front and its scaling type is adopted.
        if (id == stateHolder.getFocusedId()) {
            if (isPanelShown()) hideControlPanel()
            else if (!isPanelShown() && isControlsVisible()) hideCallControls()
            else showControlPanel()
        } else {
            stateHolder.moveToFront(id)
            videoScalingType.value = stateHolder.getPeer(id)?.let { it.getScalingType() }
        }

        // The selected publisher's connection state is stored whether or not the tile was already
        // focused.
        publishers[id]?.let {
            storeSpeakerState(it.connectionState)
        }
    }

    /**
     * screenSharing is set before the cast starts, so the countdown, refreshVideo and resume or
     * pause stop touching the camera. If the camera was off, peers are told the camera is on and
     * the token is republished with camera set to true.
     */
    override fun onScreenShareStarted(data: Intent) {
        screenSharing.value = true
        localPublisher?.startScreenCast(data)
        screenNotice.value = true
        if (!cameraEnabled.value!!) {
            sendVideoState(true)
            session?.updateDisplayName(
                localPublisher!!.handleId,
                buildDisplayToken(localAudioTrack.isEnabled(), true, session!!.isNumericId.get())
            )
        }
    }

    /**
     * Camera capture resumes, then peers get the real cameraEnabled state and a token built from
     * both track states. The caller clears screenSharing afterwards.
     */
    private fun stopSharing() {
        localPublisher?.resumeCameraCapture()
        screenNotice.value = false
        cameraEnabled.value?.let {
            sendVideoState(it)
            session?.updateDisplayName(
                localPublisher!!.handleId,
                buildDisplayToken(localAudioTrack.isEnabled(), localVideoTrack.isEnabled(), session!!.isNumericId.get())
            )
        }
    }

    /**
     * This does nothing until a local publisher exists and startCall has created the track. It
     * updates the tile, the data channel and the display token in that order.
     */
    private fun toggleAudio(mic: Boolean) {
        if (null != localPublisher) {
            if (::localAudioTrack.isInitialized) {
                // The track changes only when it differs from the request. audioEnabled is then
                // read back from the track, so it shows the actual state.
                if (localAudioTrack.isEnabled() != mic) {
                    localAudioTrack.setEnabled(mic)
                }

                stateHolder.toggleAudio(localPublisher!!.publisherId, mic)
                audioEnabled.value = localAudioTrack.isEnabled()

                val dataChannelMsg = DataChannelMsg()
                dataChannelMsg.from = sharedPrefs.opaqueId
                dataChannelMsg.event = DataChannelEvent.MEDIA_CONTROL.value
                val body = Body()
                body.mic = mic
                dataChannelMsg.body = body

                sendDataMessage(dataChannelMsg)
                session?.updateDisplayName(
                    localPublisher!!.handleId,
                    buildDisplayToken(localAudioTrack.isEnabled(), localVideoTrack.isEnabled(), session!!.isNumericId.get())
                )
            }
        }
    }

    /**
     * Same steps as toggleAudio, but the data-channel message and cameraEnabled both take the
     * track's state rather than the requested value. Before startCall, or without a local
     * publisher, it does nothing.
     */
    private fun toggleVideo(camera: Boolean) {
        if (null != localPublisher) {
            if (::localVideoTrack.isInitialized) {
                if (localVideoTrack.isEnabled() != camera) {
                    localVideoTrack.setEnabled(camera)
                }
                stateHolder.toggleVideo(localPublisher!!.publisherId, camera)
                cameraEnabled.value = localVideoTrack.isEnabled()
                sendVideoState(localVideoTrack.isEnabled())
                session?.updateDisplayName(
                    localPublisher!!.handleId,
                    buildDisplayToken(localAudioTrack.isEnabled(), localVideoTrack.isEnabled(), session!!.isNumericId.get())
                )
            }
        }
    }

    private fun handleJanusError(error: JanusException) {
        if (430 == error.code) {
            // Only a 430 on JoinRoom is retried, using the numeric koiCode as the id and a
            // type-cast display token. The koiCode must parse as a Long here. Other 430 actions are
            // ignored.
            if (JanusException.Action.JoinRoom == error.action) {
                session?.retryJoin(
                    sharedPrefs.koiCode.toLong(),
                    buildDisplayToken(true, videoEnabled, true)
                )
            }
        } else {
            // Any code other than 430 shows a connection-error dialog that carries the exception's
            // message, then hangs up.
            ErrorDialogManager.getInstance(context).show(
                ErrorDialogManager.ErrorCode.JANUS_SERVER_CONNECTION_ERROR,
                error.cause,
                Bundle().apply {
                    this.putString("msg_error_description", error.message)
                }
            )

            hangUp()
        }
    }

    /**
     * Outgoing invites from onContactsLoaded report here, and both outcomes are only logged.
     */
    private val callCallback = object : CallController.InviteCallback {
        override fun onInvited(response: OutgoingCall) {
            Logger.e("Make a call success!")
        }

        override fun onFailure(caught: Throwable) {
            Logger.e("Failed to make a call. " + Log.getStackTraceString(caught))
        }
    }

    companion object {
        /**
         * Appended as a credential-less entry after any TURN server on every startCall, so ICE
         * always has these STUN servers.
         */
        val defaultStunServers = listOf(
            "stun:stun.l.google.com:19302",
            "stun:stun.ekiga.net:3478"
        )
    }
}
