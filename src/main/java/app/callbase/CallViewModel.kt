package app.callbase

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.call.CallProtocol.AnswerType
import app.call.CallProtocol.RejectState
import app.call.CallProtocol.RejectType
import android.os.Bundle
import app.call2.CallStatus
import app.call2.RoomManager
import app.errors.ErrorDialogManager
import app.errors.ErrorDialogManager.ErrorCode
import call.CallController
import call.HttpStatusException
import call.OutgoingCall
import logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The state a ringing call screen (outgoing, incoming, meeting) shares: who takes part, the call
 * session, where the call stands, and the call signals BaseCallFragment hands over. The video
 * call itself has its own base, app.call.CallViewModel.
 */
abstract class CallViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Delivers the view model's delayed messages, such as the ring timeout, to handleMessage on
     * the main thread. The weak reference lets a cleared view model go; its messages are dropped.
     */
    class CallHandler(viewModel: CallViewModel) : Handler(Looper.getMainLooper()) {

        private val viewModelRef = WeakReference(viewModel)

        override fun handleMessage(msg: Message) {
            viewModelRef.get()?.handleMessage(msg)
        }
    }

    /** Set for each call before anything is scheduled on it. */
    var handler: CallHandler? = null

    var host = ""
    /** This device's id. */
    var self = ""
    var partner = ""
    var session = ""
    var callType = AnswerType.VIDEO
    val partnerName = MutableLiveData<String?>()
    val partnerCode = MutableLiveData<String?>()
    val partnerAvatar = MutableLiveData<String?>()
    val callState = MutableLiveData<CallStatus>()

    // What the ringing screens' bindings show: the partner's name, KoiCode and avatar.
    fun getName(): LiveData<String?> = partnerName
    fun getTitle(): LiveData<String?> = partnerName
    fun getDetail(): LiveData<String?> = partnerCode
    fun getStatus(): LiveData<String?> = partnerCode
    fun getAvatar(): LiveData<String?> = partnerAvatar
    fun getAvatarUrl(): LiveData<String?> = partnerAvatar

    /** The seconds a call rings at the callee before the server ends it. */
    protected val callTimeout = 60

    private var videoEnabled = false

    var isAnswering = false
    var isAnswered = false
    var isRejected = false
    var isCanceled = false
    var isTimedOut = false
    var isFailed = false

    /** A finished call ignores late signals, timeouts and repeated user actions. */
    fun isCallFinished() = isAnswered || isRejected || isCanceled || isTimedOut || isFailed

    open fun handleMessage(msg: Message) {}

    abstract fun answerReceived(partner: String, session: String, answerType: AnswerType)

    abstract fun meetingAnswerReceived(partner: String, partnerCode: String, meetingUid: String, tunnels: List<String>)

    abstract fun cancelReceived(partner: String, session: String)

    abstract fun meetingCancelReceived(partner: String, meetingUid: String)

    abstract fun rejectReceived(partner: String, partnerCode: String, session: String, rejectType: RejectType, rejectState: RejectState)

    abstract fun meetingRejectReceived(partner: String, partnerCode: String, meetingUid: String, rejectType: RejectType, rejectState: RejectState)

    /**
     * Answers another call that comes in during this one: busy.
     */
    fun reject(session: String, rejectType: RejectType) {
        val rejectData = JSONObject()
        try {
            rejectData.put("requestType", rejectType.ordinal)
            rejectData.put("state", RejectState.BUSY.ordinal)
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        CallController.rejectCall(getApplication(), session, rejectData)
    }

    /** Whether the video call that follows starts with video. */
    fun setVideoEnabled(enabled: Boolean) {
        videoEnabled = enabled
    }

    fun isVideo() = videoEnabled

    /** Joins the call's P2P room with the room token the server gave the call. */
    fun joinRoom(roomToken: String, isCamEnabled: Boolean = callType == AnswerType.VIDEO, audioOnly: Boolean = false) {
        RoomManager.getInstance(getApplication()).connect(roomToken, isCamEnabled, audioOnly)
    }

    /** Brings the device a call was transferred to into this call's session. */
    fun inviteCallee(deviceId: String) {
        CallController.inviteCall(getApplication(), deviceId, session, null, object : CallController.InviteCallback {
            override fun onInvited(outgoingCall: OutgoingCall) {
                Logger.info("on Invite success $outgoingCall")
            }

            override fun onFailure(throwable: Throwable) {
                Logger.error("on Invite failed $throwable")
            }
        })
    }

    /**
     * Shows why a call could not be placed: the peer service's answer where it has its own
     * message, otherwise the backend error.
     */
    fun handleError(caught: Throwable) {
        val errorDialogManager = ErrorDialogManager.getInstance(getApplication())
        if (caught !is HttpStatusException) {
            errorDialogManager.show(ErrorCode.BACKEND_TIMEOUT, caught, null)
            return
        }
        val calleeName = Bundle().apply { putString("CALLEE_NAME", partnerName.value) }
        when (caught.code) {
            ErrorCode.INVALID_REG_ID.code -> errorDialogManager.show(ErrorCode.INVALID_REG_ID, caught, calleeName)
            ErrorCode.REMOTE_NEED_UPGRADE.code -> errorDialogManager.show(ErrorCode.REMOTE_NEED_UPGRADE, caught, calleeName)
            ErrorCode.LOCAL_NEED_UPGRADE.code -> errorDialogManager.show(ErrorCode.LOCAL_NEED_UPGRADE, caught, null)
            ErrorCode.TUNNEL_AGENT_NOT_FOUND.code -> errorDialogManager.show(ErrorCode.TUNNEL_AGENT_NOT_FOUND, caught, calleeName)
            ErrorCode.CALLEE_NOT_EXIST.code -> errorDialogManager.show(ErrorCode.CALLEE_NOT_EXIST, caught, null)
            else -> errorDialogManager.show(ErrorCode.BACKEND_TIMEOUT, caught, null)
        }
    }

    /**
     * Drops the call's pending messages. The call's room stays, for the video call screen that
     * takes over.
     */
    open fun release() {
        handler?.removeCallbacksAndMessages(null)
    }
}
