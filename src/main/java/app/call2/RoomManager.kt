/*
 * Wraps a single rtc Room for a call. connect() reads codec, bitrate, frame rate, resolution and
 * degradation settings from private SharedPreferences, builds local tracks and ConnectParameters,
 * and opens the room with three internal listeners. Those listeners forward room, remote-peer and
 * data events to whichever public listener fields are set at that moment. They also maintain
 * isConnected and a no-peer timeout on a Handler. A connection failure or disconnect calls
 * reset(), which drops the public listeners and clears the singleton, so the next getInstance()
 * builds a fresh manager; disconnect() cancels the timeout and releases the room.
 */
package app.call2

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.videocall.p2p.data.RtcEventLogMetadata
import com.zendavel.rtc.room.AudioCodec
import com.zendavel.rtc.room.CameraCaptureManager
import com.zendavel.rtc.room.ConnectParameters
import com.zendavel.rtc.room.DegradationPreference
import com.zendavel.rtc.room.Listener
import com.zendavel.rtc.room.LocalAudioTrack
import com.zendavel.rtc.room.LocalDataTrack
import com.zendavel.rtc.room.LocalPeer
import com.zendavel.rtc.room.LocalVideoTrack
import com.zendavel.rtc.room.RemoteDataTrack
import com.zendavel.rtc.room.RemotePeer
import com.zendavel.rtc.room.RemoteVideoTrack
import com.zendavel.rtc.room.RemoteAudioTrack
import com.zendavel.rtc.room.Resolution
import com.zendavel.rtc.room.Room
import com.zendavel.rtc.room.RoomException
import com.zendavel.rtc.room.RtcEventLogData
import com.zendavel.rtc.room.VideoCodec
import com.zendavel.rtc.room.VideoConstraints
import logging.Logger
import common.AppConfig
import java.nio.ByteBuffer
import java.util.Locale
import java.util.UUID

class RoomManager private constructor(private val context: Context) {
    /**
     * These three fields receive the room, peer and data events forwarded by the internal
     * listeners below; reset() sets all three back to null.
     */
    var roomListener: Listener.RoomListener? = null
    var remotePeerListener: Listener.RemotePeerListener? = null
    var remoteDataListener: Listener.RemoteDataListener? = null

    private val preferences: SharedPreferences
    private var room: Room? = null
    /**
     * Set only by connect() when audioOnly is false; reading it before then throws, as with the
     * video and audio tracks below.
     */
    lateinit var cameraCaptureManager: CameraCaptureManager
        private set
    lateinit var localVideoTrack: LocalVideoTrack
        private set
    lateinit var localAudioTrack: LocalAudioTrack
        private set
    /**
     * Assigned on every connect() call, in both audio-only and full mode.
     */
    lateinit var localDataTrack: LocalDataTrack
        private set
    /**
     * Filled by collectEventLogMetadata and emptied by clearEventLogs(), which also sets it back
     * to null.
     */
    private var eventLogs: ArrayList<RtcEventLogMetadata>? = null
    /**
     * True from onConnected until the next onConnectionFailed or onDisconnected.
     */
    var isConnected: Boolean = false
        private set

    init {
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Has no effect while no room is held, so it must be called after connect().
     */
    fun registerStatsListener(it: Listener.StatsListener){
        room?.registerStatsListener(it)
    }
    private fun unregisterStatsListener(){
        room?.unregisterStatsListener()
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the manager; it only carries the no-peer timeout.
     */
    private val handler = Handler()
    private val roomEventListener = object : Listener.RoomListener {
        override fun onConnected(room: Room) {
            Logger.i("onConnected " + room.name)
            this@RoomManager.isConnected = true
            // The timeout runs after 60 * 1000 ms = 60 s and disconnects the room unless
            // onPeerConnected or disconnect() removes it first.
            handler.postDelayed(Runnable {
                Logger.w("No peer connected after 30 seconds, disconnect from room.")
                room.disconnect()
            }, 60 * 1000)
            roomListener?.onConnected(room)
        }

        override fun onConnectionFailed(room: Room, ex: RoomException) {
            Logger.i("onConnectionFailed " + room.name + " " + ex)
            this@RoomManager.isConnected = false
            // Cancels a pending timeout so it cannot act on a room that failed to connect.
            handler.removeCallbacksAndMessages(null)
            // Forwarded before reset(), because reset() clears roomListener and the event would
            // otherwise be lost.
            roomListener?.onConnectionFailed(room, ex)
            this@RoomManager.reset()
        }

        override fun onDisconnected(room: Room, e: RoomException?) {
            Logger.i("onDisconnected " + room.name)
            this@RoomManager.isConnected = false
            roomListener?.onDisconnected(room, e)
            // After reset() this manager is no longer the singleton; later getInstance calls
            // return a new one.
            this@RoomManager.reset()
        }

        override fun onPeerConnected(room: Room, remotePeer: RemotePeer) {
            Logger.i("onPeerConnected " + remotePeer.id)
            // The first remote peer ends the timeout; passing null removes every callback and
            // message on this handler.
            handler.removeCallbacksAndMessages(null)
            roomListener?.onPeerConnected(room, remotePeer)
        }

        override fun onPeerDisconnected(room: Room, remotePeer: RemotePeer) {
            Logger.i("onPeerDisconnected " + remotePeer.id)
            roomListener?.onPeerDisconnected(room, remotePeer)
        }
    }

    /**
     * Each callback reads the public field at event time, so events arriving before a listener is
     * set or after reset() are dropped.
     */
    private val remotePeerEventListener = object : Listener.RemotePeerListener {
        override fun onAudioTrackDisabled(remotePeer: RemotePeer, remoteTrack: RemoteAudioTrack) {
            remotePeerListener?.onAudioTrackDisabled(remotePeer, remoteTrack)
        }

        override fun onAudioTrackEnabled(remotePeer: RemotePeer, remoteTrack: RemoteAudioTrack) {
            remotePeerListener?.onAudioTrackEnabled(remotePeer, remoteTrack)
        }

        override fun onDataTrackDisabled(remotePeer: RemotePeer, remoteTrack: RemoteDataTrack) {
            remotePeerListener?.onDataTrackDisabled(remotePeer, remoteTrack)
        }

        override fun onDataTrackEnabled(remotePeer: RemotePeer, remoteTrack: RemoteDataTrack) {
            remotePeerListener?.onDataTrackEnabled(remotePeer, remoteTrack)
        }

        override fun onVADActivity(remotePeer: RemotePeer, level: Int) {
            remotePeerListener?.onVADActivity(remotePeer, level)
        }

        override fun onVideoTrackDisabled(remotePeer: RemotePeer, remoteTrack: RemoteVideoTrack) {
            remotePeerListener?.onVideoTrackDisabled(remotePeer, remoteTrack)
        }

        override fun onVideoTrackEnabled(remotePeer: RemotePeer, remoteTrack: RemoteVideoTrack) {
            remotePeerListener?.onVideoTrackEnabled(remotePeer, remoteTrack)
        }
    }

    private val remoteDataEventListener = object : Listener.RemoteDataListener {
        override fun onMessage(remotePeer: RemotePeer, remoteDataTrack: RemoteDataTrack, message: String) {
            remoteDataListener?.onMessage(remotePeer, remoteDataTrack, message)
        }

        override fun onMessage(remotePeer: RemotePeer, remoteDataTrack: RemoteDataTrack, byteBuffer: ByteBuffer) {
            remoteDataListener?.onMessage(remotePeer, remoteDataTrack, byteBuffer)
        }
    }

    /**
     * Turns each batch of event-log entries reported by the room into metadata records.
     */
    private val eventLogListener = Listener.RtcEventLogListener { rtcEventLogDataList -> collectEventLogMetadata(rtcEventLogDataList) }

    private fun collectEventLogMetadata(rtcEventLogDataList: List<RtcEventLogData>) {
        // One id per batch, so all records built from the same callback share it and can be
        // grouped.
        val reportId: String = UUID.randomUUID().toString()

        for (logData in rtcEventLogDataList) {
            val eventLog = RtcEventLogMetadata()

            eventLog.reportId = reportId

            // labelRes is 0 when the label has no string resource; the raw nonLocalizedLabel is
            // used in that case.
            eventLog.app = context.applicationInfo.labelRes.let {
                if (it == 0) context.applicationInfo.nonLocalizedLabel.toString() else context.getString(it)
            }

            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                eventLog.version = packageInfo.versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            eventLog.env = AppConfig.env()
            eventLog.device = Build.MANUFACTURER + " " + Build.MODEL
            eventLog.osVersion = Build.VERSION.RELEASE

            eventLog.localID = logData.localID
            eventLog.localIP = logData.localIP
            eventLog.remoteID = logData.remoteID
            eventLog.remoteIP = logData.remoteIP
            eventLog.iceServers = logData.iceServers
            eventLog.roomServer = logData.roomServer
            eventLog.rtcVersion = "1.0.33341"
            eventLog.rtcLogTimeMillis = logData.rtcLogTimeMillis
            eventLog.logFilePath = logData.logFilePath

            eventLogs!!.add(eventLog)
        }
    }

    /**
     * Returns 0 when the bitrate choice preference still equals its default string; otherwise it
     * parses the separate value preference as an Int, e.g. a stored "32" gives 32. A value that is
     * not a number throws NumberFormatException here, since nothing catches it.
     */
    private fun getStartAudioBitrate(): Int {
        val defaultValue = context.getString(R.string.pref_start_audio_bitrate_default)
        val startAudioBitrate = preferences.getString(
                context.getString(R.string.pref_start_audio_bitrate_key), defaultValue
        )
        var startAudioBitrateValue = 0
        if (startAudioBitrate != defaultValue) {
            startAudioBitrateValue = preferences.getString(
                    context.getString(R.string.pref_start_audio_bitrate_value_key),
                    context.getString(R.string.pref_start_audio_bitrate_value_default
                    )
            )!!.toInt()
        }

        return startAudioBitrateValue
    }

    private val audioCodec: AudioCodec
        get() {
            val preferredAudioCodecString = preferences.getString(context.getString(R.string.pref_audio_codec_key),
                    context.getString(R.string.pref_audio_codec_default))
            // Exact, case-sensitive match: any other string, including a null result, selects
            // ISAC.
            return if (preferredAudioCodecString == "OPUS") {
                AudioCodec.OPUS
            } else {
                AudioCodec.ISAC
            }
        }

    private val degradationPreference: DegradationPreference
        get() {
            var degradationPreferenceValue = DegradationPreference.BALANCED
            val defaultValue = context.getString(R.string.pref_degradation_preference_default)
            val degradationPreference = preferences.getString(
                    context.getString(R.string.pref_degradation_preference_key), defaultValue
            )

            // Only a non-default choice is mapped. The same key is read again and lowercased with
            // Locale.ROOT, so "Maintain Framerate" becomes "maintain framerate" and gives
            // MAINTAIN_FRAMERATE; an unknown string falls back to BALANCED.
            if (degradationPreference != defaultValue) {
                val degradationPreferenceString = preferences.getString(
                        context.getString(R.string.pref_degradation_preference_key),
                        context.getString(R.string.pref_degradation_preference_default)
                )!!.toLowerCase(Locale.ROOT)

                degradationPreferenceValue = when (degradationPreferenceString) {
                    "maintain resolution" -> DegradationPreference.MAINTAIN_RESOLUTION
                    "maintain framerate" -> DegradationPreference.MAINTAIN_FRAMERATE
                    "disable" -> DegradationPreference.DISABLE
                    else -> DegradationPreference.BALANCED
                }
            }

            return degradationPreferenceValue
        }

    private val videoFps: Int
        get() {
            // The default is parsed first, outside the try, so a stored value that does not parse
            // is logged and the default frame rate is kept.
            var fps = context.getString(R.string.pref_video_fps_default).toInt()
            try {
                fps = preferences.getString(context.getString(R.string.pref_video_fps_key),
                        context.getString(R.string.pref_video_fps_default))!!.toInt()
            } catch (e: NumberFormatException) {
                Logger.logError(e)
            }
            return fps
        }

    private val resolution: Resolution
        get() {
            val resolutionString = preferences.getString(context.getString(R.string.pref_video_resolution_key),
                    context.getString(R.string.pref_video_resolution_default))!!

            // Order matters: "FHD" also contains "HD", so checking HD first would map FHD to HD. A
            // string matching none of the three gives VGA.
            return when {
                resolutionString.contains("FHD") -> Resolution.FHD
                resolutionString.contains("HD") -> Resolution.HD
                resolutionString.contains("QVGA") -> Resolution.QVGA
                else -> Resolution.VGA
            }
        }

    private val maxVideoBitrate: Int
        get() {
            val defaultValue = context.getString(R.string.pref_max_video_bitrate_default)
            val maxVideoBitrate = preferences.getString(
                    context.getString(R.string.pref_max_video_bitrate_key), defaultValue
            )
            var maxVideoBitrateValue = 0
            // Same pattern as getStartAudioBitrate: 0 while the choice preference equals its
            // default, else the parsed value preference.
            if (maxVideoBitrate != defaultValue) {
                maxVideoBitrateValue = preferences.getString(
                        context.getString(R.string.pref_max_video_bitrate_value_key),
                        context.getString(R.string.pref_max_video_bitrate_value_default)
                )!!.toInt()
            }

            return maxVideoBitrateValue
        }

    private val videoCodec: VideoCodec
        get() {
            val videoCodecString = preferences.getString(context.getString(R.string.pref_video_codec_key),
                    context.getString(R.string.pref_video_codec_default))

            // Unknown or missing codec names fall back to H264.
            return when (videoCodecString) {
                "H264" -> VideoCodec.H264
                "VP8" -> VideoCodec.VP8
                "VP9" -> VideoCodec.VP9
                else -> VideoCodec.H264
            }
        }

    /**
     * Does nothing if no list exists.
     */
    fun clearEventLogs() {
        eventLogs?.let {
            it.clear()
            eventLogs = null
        }
    }

    /**
     * Full mode creates the camera capturer and the video, audio and data tracks, and passes all
     * codec, bitrate and degradation settings. audioOnly creates just the data track and sends no
     * audio or video tracks and no degradation preference. The track properties are assigned even
     * when a room is already held.
     */
    fun connect(roomToken: String, isCamEnabled: Boolean, audioOnly: Boolean) {
        val parametersBuilder = ConnectParameters.Builder(roomToken)
        if(!audioOnly) {
            val videoConstraints = VideoConstraints.Builder()
                    .fps(videoFps)
                    .resolution(resolution)
                    .build()

            cameraCaptureManager = CameraCaptureManager(context)
            localVideoTrack = LocalVideoTrack(isCamEnabled, cameraCaptureManager.videoCapturer, "camera", videoConstraints)
            localAudioTrack = LocalAudioTrack(true, "mic")
            localDataTrack = LocalDataTrack("P2pDataChannel")
            parametersBuilder.preferredAudioCodec(audioCodec)
                    .preferredVideoCodec(videoCodec)
                    .maxVideoBitrate(maxVideoBitrate)
                    .startAudioBitrate(getStartAudioBitrate())
                    .degradationPreference(degradationPreference)
                    .videoTracks(listOf(localVideoTrack))
                    .audioTracks(listOf(localAudioTrack))
        }else{
            localDataTrack = LocalDataTrack("P2pDataChannel")
            parametersBuilder.preferredAudioCodec(audioCodec)
                    .preferredVideoCodec(videoCodec)
                    .maxVideoBitrate(maxVideoBitrate)
                    .startAudioBitrate(getStartAudioBitrate())
        }
        parametersBuilder.dataTracks(listOf(localDataTrack))

        val parameters = parametersBuilder.baseUrl(AppConfig.baseUrl())
                .build()
        // Only one room is opened per manager; while room is non-null the call only logs a warning
        // and the existing room is kept.
        if (room == null) {
            room = Room.connect(context, parameters,
                    roomEventListener,
                    remotePeerEventListener,
                    remoteDataEventListener)
        } else {
            Logger.w("Room is already exist.")
        }
    }

    /**
     * Leaves room and the local tracks untouched. Clearing instance means this manager stays
     * reachable only through references callers already hold.
     */
    fun reset() {
        unregisterStatsListener()
        this.roomListener = null
        this.remotePeerListener = null
        this.remoteDataListener = null
        instance = null // remove instance
    }

    fun disconnect() {
        Logger.i("disconnect")
        // Cancels the timeout before disconnecting so it cannot fire later.
        handler.removeCallbacksAndMessages(null)
        room?.disconnect()
        // Clearing room lets a later connect() open a new one.
        room = null
    }

    /**
     * Null while no room is held, as is remotePeers2.
     */
    val localPeer2: LocalPeer?
        get() = room?.localPeer

    val remotePeers2: Map<String, RemotePeer>?
        get() = room?.remotePeers

    fun hasLocalVideoTrack(): Boolean {
        // False in audio-only sessions, where connect() never assigns the video track.
        return ::localVideoTrack.isInitialized
    }

    companion object {
        private const val PREF_NAME = "com.zendavel.videocall.room.prefs"

        @Volatile
        private var instance: RoomManager? = null

        fun getInstance(context: Context): RoomManager {
            return instance ?: synchronized(RoomManager::class.java) {
                instance ?: RoomManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
