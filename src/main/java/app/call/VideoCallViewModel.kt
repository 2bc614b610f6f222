/*
 * Runs one video call over the room held by RoomManager and exposes its state to the UI. startCall
 * runs once: it stores the call parameters, installs room, peer, data and stats listeners, and
 * arms a no-peer timeout on messageHandler. When the room connects, the local peer gets a view and
 * a TransferCallMessenger on its data track. Each remote peer gets a view after an asynchronous
 * contacts lookup. Invitations go out either through CallController.inviteCall or through callSfu,
 * whose callback arms timeout messages that handleControlMessage acts on, and reject answers lead
 * to a retry, a transfer, an error dialog or completion. The flags videoEnabled, connected,
 * disconnected and sfuCallPending are shared by all these paths and decide whether camera toggles,
 * hang-ups and new invitations go ahead.
 */
package app.call

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Toast
import app.call2.CallState
import app.call2.CallStatus
import app.call2.ClientUid
import app.call2.IceStatsReporter
import app.call2.RoomManager
import app.contacts.AppPreferences
import app.contacts.ContactsHelper
import app.errors.ErrorDialogManager
import app.call.CallProtocol
import common.Event
import logging.Logger
import app.rtc.RtcArch
import call.CallController
import call.HttpStatusException
import call.OutgoingCall
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.rtc.room.Listener
import com.zendavel.rtc.room.LocalDataTrack
import com.zendavel.rtc.room.LocalPeer
import com.zendavel.rtc.room.RemoteAudioTrack
import com.zendavel.rtc.room.RemoteDataTrack
import com.zendavel.rtc.room.RemotePeer
import com.zendavel.rtc.room.RemoteVideoTrack
import com.zendavel.rtc.room.Room
import com.zendavel.rtc.room.RoomException
import com.zendavel.rtc.room.StatsReport
import com.zendavel.rtc.room.TransportStats
import org.json.JSONException
import org.json.JSONObject
import java.nio.ByteBuffer

class VideoCallViewModel(private val context: Application, private val sharedPrefs: AppPreferences) : CallViewModel(context) {

    /**
     * Shared timeout of 30 seconds: initForRoom uses it for the no-peer check, and SfuCallCallback
     * uses it for both SFU timeout messages.
     */
    private val peerTimeoutMillis = 30_000L

    /**
     * The user's wish for the camera. It is set by startCall and onViewClicked and never by
     * toggleVideo, so pausing or an audio-device change can turn the camera off without losing the
     * wish.
     */
    private var videoEnabled = true
    /**
     * True once the room reports a connection, or when initForRoom finds it already connected. It
     * is false again after a failure, a disconnect or hangUp, and it gates hang-up, pause and
     * resume.
     */
    private var connected = false
    /**
     * Makes hangUp run its teardown at most once, whichever path calls it first.
     */
    private var disconnected = false
    /**
     * Makes the body of startCall run only on its first call.
     */
    private var started = false

    /**
     * Set by SfuCallCallback when the SFU call was made with sfuPending. It is cleared by
     * MSG_SET_SFU_PENDING after peerTimeoutMillis or by a failed call. While it is set,
     * onContactsLoaded drops new invitations and an SFU busy reject is shown as a rejection
     * instead of being retried.
     */
    private var sfuCallPending = false
    /**
     * Only retrySfuCall increments this, so at most MAX_RETRY_COUNT retries are made over the life
     * of this ViewModel.
     */
    private var retryCount = 0

    /**
     * Stored by startCall; host is sent as extra_host in every invitation from onPeerJoined and
     * onContactsLoaded, and session is passed to each inviteCall.
     */
    private var host = ""
    private var partnerCode = ""
    private var self = ""
    private var session = ""
    /**
     * Written by SfuCallCallback from the "uid" field of the SFU call response.
     */
    private var uid = ""

    /**
     * Null until initLocalPeer finds the room's local peer. Until then toggleAudio and toggleVideo
     * return without effect.
     */
    private var localPeer: LocalPeer? = null

    /**
     * Created in initLocalPeer only when the local "P2pDataChannel" track exists.
     * remoteDataListener dereferences it with !!, so it must be set before any text message
     * arrives.
     */
    private var dataChannel: TransferCallMessenger? = null

    /**
     * Handles a transfer request from a peer by switching the published architecture to SFU and
     * calling the host in the message body. optString yields an empty string when "host" is
     * missing, and callSfu then returns without calling.
     */
    private val dataChannelListener = object : TransferCallMessenger.OnTransferCallListener {
        override fun onTransferCall(body: JSONObject) {
            Logger.info("Data channel received transfer call.")
            archState.value = Event(RtcArch.SFU)
            val host = body.optString("host")
            callSfu(host, false)
        }
    }

    /**
     * Room-level callbacks: connecting sets up the local peer, losing the connection ends the
     * call, and peers joining or leaving add or remove views.
     */
    private val roomListener = object : Listener.RoomListener {

        override fun onConnected(room: Room) {
            Logger.info("onConnected, room name: ${room.name}, room id: ${room.id}")
            // The local peer is set up before connected is raised.
            initLocalPeer()
            connected = true
        }

        // A failed connection and a disconnect both finish the call by setting COMPLETE directly.
        override fun onConnectionFailed(room: Room, ex: RoomException) {
            Logger.info("onConnectionFailed, room name: ${room.name}, room id: ${room.id}, \n$ex")
            connected = false
            callStatus.value = CallStatus.COMPLETE
        }

        override fun onDisconnected(room: Room, roomException: RoomException?) {
            Logger.info("onDisconnected, name: ${room.name}, id: ${room.id}")
            connected = false
            callStatus.value = CallStatus.COMPLETE
        }

        override fun onPeerConnected(room: Room, remotePeer: RemotePeer) {
            Logger.info("onPeerConnected, name: ${room.name}, id: ${remotePeer.id}")
            // A peer arriving cancels the pending no-peer hang-up.
            messageHandler.removeMessages(MSG_NO_PEER_TIMEOUT)
            initRemotePeer(remotePeer)
        }

        override fun onPeerDisconnected(room: Room, remotePeer: RemotePeer) {
            Logger.info("onPeerDisconnected, id:${remotePeer.id}")
            Logger.info("remote peer size: ${room.remotePeers.size}")
            // The room's peer list is checked after the peer has left. With two remote peers, one
            // leaving only removes its view; when the last one leaves, the whole call is hung up.
            if (room.remotePeers.isEmpty()) {
                hangUp()
            } else {
                stateHolder.removePeer(remotePeer.id)
            }
        }
    }

    /**
     * Mirrors remote track state into stateHolder by peer id; data-track changes are only logged.
     */
    private val remotePeerListener = object : Listener.RemotePeerListener {
        override fun onAudioTrackDisabled(remotePeer: RemotePeer, remoteAudioTrack: RemoteAudioTrack) {
            Logger.info("onAudioTrackDisabled, id: ${remotePeer.id}, track: ${remoteAudioTrack.name}")
            stateHolder.toggleAudio(remotePeer.id, false)
        }

        override fun onAudioTrackEnabled(remotePeer: RemotePeer, remoteAudioTrack: RemoteAudioTrack) {
            Logger.info("onAudioTrackEnabled, id: ${remotePeer.id}, track: ${remoteAudioTrack.name}")
            stateHolder.toggleAudio(remotePeer.id, true)
        }

        override fun onDataTrackDisabled(remotePeer: RemotePeer, remoteDataTrack: RemoteDataTrack) {
            Logger.info("onDataTrackDisabled, id: ${remotePeer.id}, track: ${remoteDataTrack.name}")
        }

        override fun onDataTrackEnabled(remotePeer: RemotePeer, remoteDataTrack: RemoteDataTrack) {
            Logger.info("onDataTrackEnabled, id: ${remotePeer.id}, track: ${remoteDataTrack.name}")
        }

        override fun onVADActivity(remotePeer: RemotePeer, volume: Int) {
            // Only the latest volume per peer id is kept; nothing here updates the views.
            speakerMap[remotePeer.id] = volume
        }

        override fun onVideoTrackDisabled(remotePeer: RemotePeer, remoteVideoTrack: RemoteVideoTrack) {
            Logger.info("onVideoTrackDisabled, id: ${remotePeer.id}, track: ${remoteVideoTrack.name}")
            stateHolder.toggleVideo(remotePeer.id, false)
        }

        override fun onVideoTrackEnabled(remotePeer: RemotePeer, remoteVideoTrack: RemoteVideoTrack) {
            Logger.info("onVideoTrackEnabled, id: ${remotePeer.id}, track: ${remoteVideoTrack.name}")
            stateHolder.toggleVideo(remotePeer.id, true)
        }
    }

    private val remoteDataListener = object : Listener.RemoteDataListener {
        override fun onMessage(remotePeer: RemotePeer, remoteDataTrack: RemoteDataTrack, message: String) {
            Logger.info("onMessage, id: ${remotePeer.id}, track: ${remoteDataTrack.name}, message: $message")
            dataChannel!!.onMessage(remotePeer.id, message)
        }

        override fun onMessage(remotePeer: RemotePeer, remoteDataTrack: RemoteDataTrack, byteBuffer: ByteBuffer) {
            // binary messages are ignored
        }
    }

    /**
     * Feeds quality and statistics to the UI. Transport stats are always published, while peer
     * stats reach the UI only for the focused peer.
     */
    private val statsListener = object : Listener.StatsListener {
        override fun onQualityLimitation(reason: String) {
            getStatusText().value = reason
        }

        override fun onStats(report: StatsReport) {
            // Every report goes to the reporter, whatever peer it belongs to.
            if (hasReporter()) {
                getReporter().reportStats(report)
            }

            // With focus on peer "a", a report for "b" reaches the reporter but leaves signalLevel
            // and statsReport unchanged.
            if (stateHolder.getFocusedId() != report.remoteId) {
                return
            }
            signalLevel.value = report.netQuality
            statsReport.value = report
        }

        override fun onTransportStats(stats: TransportStats) {
            transportStats.value = stats
        }
    }

    /**
     * Returns silently when there is no local peer or "mic" track. Otherwise stateHolder and
     * audioEnabled get the requested state even when the track already had it.
     */
    private fun toggleAudio(enabled: Boolean) {
        Logger.info("toggleAudio $enabled")
        val localPeer = localPeer ?: return
        val audioTrack = localPeer.audioTracks["mic"] ?: return

        if (audioTrack.isEnabled != enabled) {
            audioTrack.enable(enabled)
        }
        stateHolder.toggleAudio(localPeer.id, enabled)
        // audioEnabled receives the state asked for, which onViewClicked negates to get the
        // next state.
        audioEnabled.value = enabled
    }

    /**
     * Same pattern as toggleAudio for the "camera" track: the track is touched only when its state
     * differs, and the view and cameraEnabled are always updated.
     */
    private fun toggleVideo(enabled: Boolean) {
        val localPeer = localPeer ?: return
        if (localPeer.videoTracks == null) {
            return
        }
        val track = localPeer.videoTracks["camera"] ?: return

        if (track.isEnabled != enabled) {
            track.enable(enabled)
        }
        stateHolder.toggleVideo(localPeer.id, enabled)
        // The state asked for: enable() applies it on the room's executor, so track.isEnabled read
        // here can still be the old one, and the next tap would ask for the same state again.
        cameraEnabled.value = enabled
    }

    /**
     * The listeners are registered before isConnected is read. A room that connects later is
     * handled by onConnected, while one already connected is set up here directly.
     */
    private fun initForRoom() {
        Logger.info("initForRoom")
        val roomManager = RoomManager.getInstance(context)
        roomManager.roomListener = roomListener
        roomManager.remotePeerListener = remotePeerListener
        roomManager.remoteDataListener = remoteDataListener
        roomManager.registerStatsListener(statsListener)

        // check peer timeout
        val msg = messageHandler.obtainMessage(MSG_NO_PEER_TIMEOUT)
        // Handled by MSG_NO_PEER_TIMEOUT in handleControlMessage and removed by onPeerConnected.
        messageHandler.sendMessageDelayed(msg, peerTimeoutMillis)

        Logger.info("isConnected ${roomManager.isConnected}")
        if (roomManager.isConnected) {
            connected = true
            initLocalPeer()
            // Peers already in the room go through the same setup as peers that join later.
            val peerMap = roomManager.remotePeers2
            if (peerMap != null && peerMap.isNotEmpty()) {
                for (peer: Map.Entry<String, RemotePeer> in peerMap) {
                    initRemotePeer(peer.value)
                }
            }
        }
    }

    /**
     * Each failed step stops the later ones. With no id, nothing is stored and no data channel or
     * view is made. With no data track, the id is stored but no view is added.
     */
    private fun initLocalPeer() {
        Logger.info("initLocalPeer")
        val roomManager = RoomManager.getInstance(context)

        val localPeer = roomManager.localPeer2
        if (localPeer == null) {
            Logger.error("Cannot get local peer.")
            return
        }
        // Stored before the id check, so the toggles can reach the peer even when view setup stops
        // early.
        this.localPeer = localPeer
        // 1. add local peer view
        // 2. update dataChannel object
        val tid = localPeer.id
        if (tid == null || tid.isEmpty()) {
            Logger.error("Cannot get local id")
            return
        }

        storeLocalPeerId(tid)

        val localDataTrack = localPeer.dataTracks["P2pDataChannel"]
        if (localDataTrack == null) {
            Logger.error("Cannot get local data track")
            return
        }
        dataChannel = TransferCallMessenger(
            localPeer, localDataTrack as LocalDataTrack, dataChannelListener
        )

        // The local view is marked local and shows this user's own name, code and avatar from
        // preferences.
        val peerView = PeerView(
            context, tid, sharedPrefs.displayName, sharedPrefs.koiCode,
            true, sharedPrefs.avatarGlobalUrl, this
        )
        peerView.init2()
        val videoTrack = localPeer.videoTracks["camera"]
        videoTrack?.let {
            peerView.attachTrack(it)
        }

        // The view is added before toggleVideo(false) so that stateHolder already knows this peer
        // id when it is told the camera is off.
        stateHolder.addPeer(peerView)
        // The camera starts hidden if the call began without video or the audio manager asks for
        // it to be hidden.
        if (!videoEnabled || audioManager.shouldHideVideo()) {
            toggleVideo(false)
        }
    }

    /**
     * A remote peer without both a "camera" and a "mic" track gets no view at all.
     */
    private fun initRemotePeer(remotePeer: RemotePeer) {
        Logger.info("initRemotePeer ${remotePeer.id}")
        if (remotePeer.videoTracks == null) {
            Logger.error("There is no video track.")
            return
        }
        val videoTrack = remotePeer.videoTracks["camera"]
        if (videoTrack == null) {
            Logger.error("Camera track not found.")
            return
        }
        val audioTrack = remotePeer.audioTracks["mic"]
        if (audioTrack == null) {
            Logger.error("Mic track not found.")
            return
        }

        val id = remotePeer.id
        val contactsHelper = ContactsHelper.getOrCreate(context)
        // The lookup is asynchronous, so the view is added later, from whichever callback runs. A
        // failed or empty lookup still adds the peer, with no name or avatar. Each lookup ends once
        // it has answered, and the lookups of peers that joined with this one run on.
        contactsHelper.queryByDeviceId(
            id,
            object : ContactsHelper.ContactsListener {
                override fun onError(t: Throwable) {
                    Logger.error("Contacts list doesn't have the remote peer $id, this MUST NOT happen.")
                    addOrUpdateRemotePeer(
                        id, "", "", videoTrack as RemoteVideoTrack, audioTrack as RemoteAudioTrack
                    )
                }

                override fun onSuccess(contacts: Contacts?) {
                    if (contacts != null) {
                        // A non-empty custom name takes precedence over the contact's own display
                        // name.
                        val displayName =
                            if (contacts.customizeName.isNotEmpty()) {
                                contacts.customizeName
                            } else {
                                contacts.displayName
                            }
                        addOrUpdateRemotePeer(
                            id, displayName, contacts.avatarGlobal,
                            videoTrack as RemoteVideoTrack,
                            audioTrack as RemoteAudioTrack
                        )
                    } else {
                        addOrUpdateRemotePeer(
                            id, "", "", videoTrack as RemoteVideoTrack, audioTrack as RemoteAudioTrack
                        )
                    }
                }
            }
        )
    }

    /**
     * When a view for the id already exists, as when a peer is reported both by initForRoom and by
     * onPeerConnected, only the video track is reattached and the peer is brought to the front.
     * Name and avatar are not changed.
     */
    private fun addOrUpdateRemotePeer(
        id: String,
        displayName: String,
        avatarUrl: String,
        videoTrack: RemoteVideoTrack,
        audioTrack: RemoteAudioTrack
    ) {

        var peerView = stateHolder.getPeer(id)
        if (peerView != null) {
            peerView.attachTrack(videoTrack)
            stateHolder.moveToFront(id)
            return
        }

        peerView = PeerView(
            context, id, displayName, "", false, avatarUrl, this
        )
        peerView.init2()
        peerView.attachTrack(videoTrack)
        stateHolder.addPeer(peerView)

        // Only disabled tracks are pushed to a new view; for enabled tracks it keeps the state
        // init2 gave it.
        if (!videoTrack.isEnabled) {
            peerView.toggleVideo(videoTrack.isEnabled)
        }
        if (!audioTrack.isEnabled) {
            peerView.toggleAudio(audioTrack.isEnabled)
        }
    }

    /**
     * Busy rejects give up after three retries: retryCount goes 0→1, 1→2 and 2→3 on the first
     * three, and the fourth finds 3 ≥ 3 and ends the call.
     */
    private fun retrySfuCall(callee: String, delay: Long) {
        if (retryCount >= MAX_RETRY_COUNT) {
            Logger.error("Retry SFU call failed!")
            hangUp()
            callStatus.postValue(CallStatus.COMPLETE)
            return
        }
        // The retry runs on messageHandler, so onCleared's removeCallbacksAndMessages drops any
        // retry still waiting.
        retryCount++
        messageHandler.postDelayed(
            {
                Logger.info("Retry SFU call.")
                callSfu(callee, false)
            },
            delay
        )
    }

    /**
     * Looks up the callee only to put a name in the dialog. A null contact puts a null CALLEE_NAME
     * in the bundle, and an error shows the dialog with an empty bundle.
     */
    private fun notifyCallRejected(callee: String, code: ErrorDialogManager.ErrorCode) {
        val contactsHelper = ContactsHelper.getOrCreate(context)
        contactsHelper.queryByDeviceId(callee, object : ContactsHelper.ContactsListener {
            override fun onSuccess(contacts: Contacts?) {
                val bundle = Bundle()
                bundle.putString("CALLEE_NAME", contacts?.displayName)
                ErrorDialogManager.getInstance(context).show(code, null, bundle)
                contactsHelper.cancelAll()
            }

            override fun onError(t: Throwable) {
                ErrorDialogManager.getInstance(context).show(code, null, Bundle())
                contactsHelper.cancelAll()
            }
        })
    }

    override fun handleControlMessage(msg: Message) {
        // The base class handles its own message codes first, for example MSG_HIDE_PANEL sent by
        // hangUp.
        super.handleControlMessage(msg)
        when (msg.what) {
            MSG_NO_PEER_TIMEOUT -> {
                // no remote peer joined within 30 seconds after the P2P room was set up
                val peerMap = RoomManager.getInstance(context).remotePeers2
                // The room is checked when the message fires, so a peer present by then keeps the
                // call alive even if the message was never removed.
                if (peerMap.isNullOrEmpty()) {
                    hangUp()
                }
            }
            // Ends the pending window peerTimeoutMillis after a pending SFU call was placed;
            // onFailure can end it earlier.
            MSG_SET_SFU_PENDING -> {
                sfuCallPending = false
            }
            // Removed by onAnswerReceived or by an SFU busy reject; otherwise the call completes.
            MSG_WAIT_FOR_SFU_CALL_ANSWER -> {
                // no answer arrived in time after the SFU call
                Logger.error("Make SFU call timeout!")
                callStatus.postValue(CallStatus.COMPLETE)
            }
        }
    }

    /**
     * Invites a newly joined device into this session with the host and this user's name and code.
     * Failures are only logged by DeviceInviteCallback.
     */
    override fun onPeerJoined(deviceId: String) {
        val extra = JSONObject()
        try {
            extra.put("extra_host", host)
            extra.put("extra_partner_name", sharedPrefs.displayName)
            extra.put("extra_partner_code", sharedPrefs.koiCode)
        } catch (ex: JSONException) {
            Logger.error(Log.getStackTraceString(ex))
        }

        CallController.inviteCall(context, deviceId, session, extra, DeviceInviteCallback())
    }

    override fun onContactsLoaded(contacts: List<Contacts>) {
        // While an SFU call is pending, the whole batch of contacts is dropped after the toast,
        // not queued.
        if (sfuCallPending) {
            val message = context.getString(R.string.videocall_invite_koibox_wait)
            Toast.makeText(
                context.applicationContext,
                message,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val extra = JSONObject()
        try {
            extra.put("extra_host", host)
            extra.put("extra_partner_name", sharedPrefs.displayName)
            extra.put("extra_partner_code", sharedPrefs.koiCode)
        } catch (ex: JSONException) {
            Logger.error(Log.getStackTraceString(ex))
        }

        contacts.forEach {
            Logger.info("invite $it")
            // these device types are called through the SFU directly
            if (it.deviceType.isNotEmpty() && "NAS,QNE".contains(it.deviceType)) {
                callSfu(it.deviceId, true)
            } else {
                CallController.inviteCall(context, it.deviceId, session, extra, ContactInviteCallback())
            }
        }
    }

    /**
     * Returns without calling when host is empty. Otherwise it sends this user's identity, the
     * client uid and an auto-answer request, and the callback carries sfuPending for the timeout
     * choice.
     */
    override fun callSfu(host: String, sfuPending: Boolean) {
        Logger.info("Make a call to SFU server.")
        if (host.isEmpty()) {
            return
        }

        val extra = JSONObject()
        try {
            extra.put("extra_host", host)
            extra.put("extra_partner_name", sharedPrefs.displayName)
            extra.put("extra_partner_code", sharedPrefs.koiCode)
            extra.put("meeting_uid", ClientUid.getInstance().getUid())
            extra.put("caller_type", "KOIMEETER_ANDROID")
            extra.put("extra_meeting_tunnel", "janusTunnelStr")
            extra.put("auto_reply", "answer")
        } catch (ex: JSONException) {
            Logger.error(Log.getStackTraceString(ex))
        }

        val callback = SfuCallCallback(sfuPending, this, host)

        CallController.startCall(context, host, hideDelay, extra, callback, true)
    }

    /**
     * Reports the outcome of callSfu back into the ViewModel's flags, uid and callStatus, using
     * postValue for status changes.
     */
    class SfuCallCallback(
        private val sfuPending: Boolean, private val viewModel: VideoCallViewModel, private val host: String
    ) : CallController.InviteCallback {
        /**
         * The timeout below is armed even when "uid" is missing and FAILED has been posted.
         */
        override fun onInvited(response: OutgoingCall) {
            if (sfuPending) {
                viewModel.sfuCallPending = true
            }
            val result = response.response
            try {
                val newUid = result.getString("uid")
                viewModel.uid = newUid
            } catch (ex: JSONException) {
                Logger.error(Log.getStackTraceString(ex))
                viewModel.callStatus.postValue(CallStatus.FAILED)
            }

            // timeout task: clears the pending state or gives up waiting for the answer
            val obtainMsg = if (sfuPending) MSG_SET_SFU_PENDING else MSG_WAIT_FOR_SFU_CALL_ANSWER
            // The host is attached as the message object, but handleControlMessage only looks at
            // the message code.
            val redialMessage = viewModel.messageHandler.obtainMessage(obtainMsg, host)
            viewModel.messageHandler.sendMessageDelayed(redialMessage, viewModel.peerTimeoutMillis)
        }

        /**
         * A failure ends the pending window at once. Only an HttpStatusException shows the backend
         * dialog, but every failure posts FAILED.
         */
        override fun onFailure(caught: Throwable) {
            // clear pending status
            if (sfuPending) {
                viewModel.sfuCallPending = false
            }
            Logger.error("Failed to make a call. ${Log.getStackTraceString(caught)}")
            val errorManager = ErrorDialogManager.getInstance(viewModel.context)
            if (caught is HttpStatusException) {
                errorManager.show(ErrorDialogManager.ErrorCode.BACKEND_TIMEOUT, caught, null)
            }
            viewModel.callStatus.postValue(CallStatus.FAILED)
        }
    }

    /**
     * Invitation results for devices that joined are only logged.
     */
    class DeviceInviteCallback : CallController.InviteCallback {
        override fun onFailure(caught: Throwable) {
            Logger.error("on Invite failed $caught")
        }

        override fun onInvited(response: OutgoingCall) {
            Logger.info("on Invite success $response")
        }
    }

    /**
     * Invitation results for contacts picked by the user are only logged, like
     * DeviceInviteCallback.
     */
    class ContactInviteCallback : CallController.InviteCallback {
        override fun onInvited(response: OutgoingCall) {
            Logger.info("on Invite success $response")
        }

        override fun onFailure(caught: Throwable) {
            Logger.error("on Invite failed $caught")
        }
    }

    /**
     * An answer cancels only the no-answer timeout; a pending MSG_SET_SFU_PENDING still fires.
     */
    override fun onAnswerReceived(callee: String, session: String, deviceType: String, answerType: CallProtocol.AnswerType) {
        Logger.info("onAnswerReceived $callee $session $deviceType $answerType")
        messageHandler.removeMessages(MSG_WAIT_FOR_SFU_CALL_ANSWER)
    }

    /**
     * Picks one outcome per reject. SFU with TRANSFER and a target calls that host. SFU with BUSY
     * either retries or shows REJECT_CALL if a call is pending. P2P with BUSY shows REJECT_CALL.
     * FULL shows the room-full dialog. USER_REJECT shows USER_REJECT_CALL. Any other combination
     * is ignored.
     */
    override fun onRejectReceived(
        rejectType: CallProtocol.RejectType,
        rejectState: CallProtocol.RejectState,
        callee: String, session: String,
        transferTarget: String
    ) {
        Logger.info("onRejectReceived $rejectType $rejectState $callee $session")

        // A transfer neither counts as a retry nor clears the answer timeout; the new callSfu arms
        // a timeout of its own.
        if (rejectType == CallProtocol.RejectType.SFU && rejectState == CallProtocol.RejectState.TRANSFER && transferTarget.isNotEmpty()) {
            // the call is transferred to another SFU host
            callSfu(transferTarget, false)
            return
        }

        val code: ErrorDialogManager.ErrorCode
        if (rejectType == CallProtocol.RejectType.SFU && rejectState == CallProtocol.RejectState.BUSY) {
            messageHandler.removeMessages(MSG_WAIT_FOR_SFU_CALL_ANSWER)
            // Example: a busy reply while sfuCallPending is true is shown as a rejection, while
            // the same reply with it false schedules retrySfuCall.
            if (sfuCallPending) {
                code = ErrorDialogManager.ErrorCode.REJECT_CALL
            } else {
                // retry the SFU call after 1 second
                if (callee.isNotEmpty()) {
                    retrySfuCall(callee, 1_000)
                }

                // skip other handling
                return
            }
        } else if (rejectType == CallProtocol.RejectType.P2P && rejectState == CallProtocol.RejectState.BUSY) {
            code = ErrorDialogManager.ErrorCode.REJECT_CALL
        } else if (rejectState == CallProtocol.RejectState.FULL) {
            // Only an SFU reject with no pending call ends the call; a P2P one shows the dialog
            // and leaves the call running.
            if (rejectType == CallProtocol.RejectType.SFU) {
                if (!sfuCallPending) {
                    callStatus.postValue(CallStatus.COMPLETE)
                }
            }
            ErrorDialogManager.getInstance(context).show(ErrorDialogManager.ErrorCode.ROOM_FULL, null)
            return
        } else if (rejectState == CallProtocol.RejectState.USER_REJECT) {
            // Same rule as for FULL, followed by the user-rejected dialog through
            // notifyCallRejected.
            if (rejectType == CallProtocol.RejectType.SFU) {
                if (!sfuCallPending) {
                    callStatus.postValue(CallStatus.COMPLETE)
                }
            }
            code = ErrorDialogManager.ErrorCode.USER_REJECT_CALL
        } else {
            return
        }
        notifyCallRejected(callee, code)
    }

    override fun onPeersUpdated() {
    }

    /**
     * Sends the transfer body to the peers over the data channel; nothing is sent before
     * initLocalPeer has created it.
     */
    override fun onTransferCall(body: JSONObject) {
        dataChannel?.sendTransferCall(body)
    }

    override fun onCleared() {
        Logger.info("onCleared")
        stateHolder.recycle()
        // Drops every queued message and posted retry, so no timeout or retry runs after the
        // ViewModel is cleared.
        messageHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    companion object {
        const val MSG_NO_PEER_TIMEOUT = 200
        const val MSG_SET_SFU_PENDING = 300
        const val MSG_WAIT_FOR_SFU_CALL_ANSWER = 301
        /**
         * Limit used by retrySfuCall for busy SFU replies.
         */
        private const val MAX_RETRY_COUNT = 3
    }

    override fun startCall(
        host: String, partnerCode: String, self: String, session: String, enableVideo: Boolean
    ) {
        // The architecture is reset to P2P on every call, but the rest of the setup runs only on
        // the first.
        CallState.setArchitecture(RtcArch.P2P)
        if (!started) {
            started = true
            setLastInteraction(SystemClock.elapsedRealtime())
            Logger.info("start")
            this.host = host
            this.partnerCode = partnerCode
            this.self = self
            this.session = session
            this.videoEnabled = enableVideo

            // The reporter is stored before initForRoom so stats from an already connected room
            // can reach it.
            storeReporter(IceStatsReporter(context, session))
            initForRoom()

            // setup AudioManager
            audioManager.setStateListener { hasBluOrBT ->
                if (!videoEnabled) {
                    return@setStateListener
                }
                // A connected audio device hides the camera and its removal shows it again, unless
                // the user turned video off.
                toggleVideo(!hasBluOrBT)
            }
        }
    }

    override fun onScreenShareStarted(data: Intent) {
    }

    /**
     * Called from the button, the timeout, the last peer leaving and retry exhaustion; the
     * disconnected flag keeps repeat calls from tearing down twice.
     */
    override fun hangUp() {
        Logger.info("disconnect")
        if (disconnected) return
        disconnected = true

        // handled by the base class handler
        messageHandler.sendEmptyMessage(MSG_HIDE_PANEL)
        // Views are recycled and connected is cleared before the room is told to disconnect.
        stateHolder.recycle()
        connected = false
        RoomManager.getInstance(context).disconnect()
    }

    override fun onViewClicked(view: View) {
        // Any tap brings the control panel back before the action runs.
        showControlPanel()
        when (view.id) {
            R.id.fragment_video_call_toggle_audio ->
                toggleAudio(!(audioEnabled.value as Boolean))
            R.id.fragment_video_call_toggle_video -> {
                toggleVideo(!(cameraEnabled.value as Boolean))
                // The user's choice is copied into videoEnabled. onPauseCall/onResumeCall and the
                // audio-device listener then respect it.
                videoEnabled = cameraEnabled.value as Boolean
            }
            R.id.fragment_video_call_hangup ->
                if (connected) {
                    hangUp()
                } else {
                    callStatus.value = CallStatus.COMPLETE
                }
            R.id.fragment_video_call_switch_camera -> {
                RoomManager.getInstance(context).cameraCaptureManager.switchCamera(object : Listener.CameraSwitchListener {
                    override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                        Logger.info("onCameraSwitchDone, isFrontCamera:$isFrontCamera")
                        // Looks up the local view by the room peer's id and mirrors it only for
                        // the front camera.
                        val id = localPeer!!.id
                        val localPeer = stateHolder.getPeer(id)
                        localPeer?.setMirror2(isFrontCamera)
                    }

                    override fun onCameraSwitchError(message: String?) {
                        Logger.info("onCameraSwitchError, error:$message")
                    }
                })
            }
            R.id.fragment_video_call_switch_audio_device -> {
                audioManager.switchAudioDevice()
            }
            R.id.fragment_video_call_stretch_view -> {
                // Toggles the focused view's scaling and publishes the result; null is published
                // when no view has the focused id.
                val focus = stateHolder.getPeer(stateHolder.getFocusedId())
                videoScalingType.value = focus?.toggleScalingType()
            }
        }
    }

    /**
     * Tapping the focused peer cycles the controls: shown panel → hidden; hidden panel with
     * visible controls → controls hidden; otherwise → panel shown. Tapping another peer focuses it
     * and publishes its scaling type.
     */
    override fun selectDevice(id: String) {
        Logger.info("onClick $id currentMain ${stateHolder.getFocusedId()}")
        if (id == stateHolder.getFocusedId()) {
            if (isPanelShown()) {
                hideControlPanel()
            } else if (!isPanelShown() && isControlsVisible()) {
                hideCallControls()
            } else {
                showControlPanel()
            }
        } else {
            stateHolder.moveToFront(id)
            videoScalingType.value = stateHolder.getPeer(id)?.getScalingType()
        }
    }

    override fun onResumeCall() {
        // onPauseCall leaves videoEnabled unchanged, so this restores the camera only if the user
        // had it on.
        if (videoEnabled && connected) {
            toggleVideo(true)
        }
    }

    /**
     * Turns the camera off without touching videoEnabled, so onResumeCall can restore it.
     */
    override fun onPauseCall() {
        if (videoEnabled && connected) {
            toggleVideo(false)
        }
    }
}
