package app.videocall.incoming

import android.app.Application
import android.os.Message
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.call2.CallStatus
import app.contacts.AppPreferences
import app.data.Repository
import app.errors.ErrorDialogManager
import app.call.CallProtocol
import call.CallAnswer
import call.CallController
import com.zendavel.koimeeter.data.source.local.models.History
import logging.Logger
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import app.call.CallViewModel

class IncomingMeetingViewModel(
    context: Application,
    private val repo: Repository
) : CallViewModel(context) {

    private val application = context
    /**
     * Set only by startIncomingCall, so answerCall and rejectCall throw
     * UninitializedPropertyAccessException if either runs before it.
     */
    private lateinit var meetingUid: String
    private var deviceType: String = "QNE"
    var answerType: CallProtocol.AnswerType = CallProtocol.AnswerType.VIDEO
        private set

    /** This device's id, as given to the call. */
    var self: String = ""
        private set

    val callState
        get() = getCallStatus()

    /**
     * A call that arrives while this meeting invitation is shown is turned down as busy in a
     * meeting, with the given reject type.
     */
    fun connectSession(session: String, rejectType: CallProtocol.RejectType) {
        Logger.debug("connectSession $session $rejectType")
        val rejectData = JSONObject()
        try {
            rejectData.put("requestType", rejectType.ordinal)
            rejectData.put("state", CallProtocol.RejectState.BUSY_IN_MEETING.ordinal)
            rejectData.put("meeting_uid", meetingUid)
            rejectData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        CallController.rejectCall(application, session, rejectData)
    }

    fun answerCall() {
        if (isCallFinished()) {
            return
        }
        Logger.debug("answer")
        // Drops the pending timeout so it cannot mark this answered call as TIMEOUT later.
        getHandler()?.removeMessages(100)

        setAnswered(true)

        // If a put fails, the error is only logged and the request still goes out with the fields
        // set so far.
        val jsonData = JSONObject()
        try {
            jsonData.put("function_type", CallProtocol.FunctionType.VIDEO_CALL_INCOMING)
            // Sent lowercase, e.g. AUDIO becomes "audio"; the value is whatever answerWithAudio or
            // answerWithVideo last chose.
            jsonData.put("answer_type", answerType.name.lowercase())
            jsonData.put("meeting_uid", meetingUid)
            jsonData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        CallController.answerCall(application, getSession(), jsonData, object : CallController.AnswerCallback {
            override fun onFailure(caught: Throwable) {
                Logger.error("Failed to answer a call." + Log.getStackTraceString(caught))
                setFailed(true)
                ErrorDialogManager
                    .getInstance(application)
                    .showError(ErrorDialogManager.ErrorCode.BACKEND_TIMEOUT, caught)
                getCallStatus().postValue(CallStatus.FAILED)
            }

            override fun onAnswered(response: CallAnswer) {
                Logger.debug("on answerCall success")
                Logger.debug("answerCall ${response.response}")
                try {
                    saveHistory("answered")
                    getCallStatus().postValue(CallStatus.COMPLETE)
                } catch (e: JSONException) {

                    setFailed(true)
                    Logger.error(Log.getStackTraceString(e))
                    getCallStatus().postValue(CallStatus.FAILED)
                }
            }
        })
    }

    fun answerWithAudio() {
        if (isCallFinished()) {
            return
        }
        Logger.debug("answerVideo")
        // Only records the choice and posts ANSWERED; the answer request itself is sent by
        // answerCall.
        answerType = CallProtocol.AnswerType.AUDIO
        getCallStatus().setValue(CallStatus.ANSWERED)
    }

    fun answerWithVideo() {
        if (isCallFinished()) {
            return
        }
        Logger.debug("answerVideo")
        answerType = CallProtocol.AnswerType.VIDEO
        getCallStatus().setValue(CallStatus.ANSWERED)
    }

    override fun onCleared() {
        Logger.debug("onCleared")
        release()
        super.onCleared()
    }

    fun rejectCall() {
        if (isCallFinished()) {
            return
        }
        setRejected(true)
        // Drops the pending timeout so a rejected call is not also reported as TIMEOUT.
        getHandler()?.removeMessages(100)

        val rejectData = JSONObject()
        try {
            rejectData.put("requestType", CallProtocol.RejectType.SFU.ordinal)
            rejectData.put("state", CallProtocol.RejectState.USER_REJECT.ordinal)
            rejectData.put("meeting_uid", meetingUid)
            rejectData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }

        CallController.rejectCall(application, getSession(), rejectData)
        getCallStatus().postValue(CallStatus.REJECTED)
    }

    override fun onCallInvite(
        callee: String,
        calleeKoiCode: String,
        meetingUid: String,
        tunnels: List<String>
    ) {
    }
    override fun onCallAnswered(
        callee: String,
        session: String,
        answerType: CallProtocol.AnswerType
    ) {
    }
    override fun onCallRejectedByCallee(
        callee: String,
        calleeKoiCode: String,
        meetingUid: String,
        rejectType: CallProtocol.RejectType,
        rejectState: CallProtocol.RejectState
    ) {
    }
    override fun onCallRejectedBySession(
        callee: String,
        calleeKoiCode: String,
        session: String,
        rejectType: CallProtocol.RejectType,
        rejectState: CallProtocol.RejectState
    ) {
    }
    override fun onCallCancelled(caller: String, meetingUid: String) {
        // Only a cancel from the current partner ends this call; any other is logged and ignored.
        if (caller == getPartner() && getSession() == getSession()) {
            if (isCallFinished()) {
                return
            }
            setCanceled(true)
            // Drops the pending timeout so a cancelled call is not also reported as TIMEOUT.
            getHandler()?.removeMessages(100)
            getCallStatus().postValue(CallStatus.CANCELED)
        } else {
            Logger.debug("Not the same caller or not the same session, ignore this cancel notification.")
        }
    }
    override fun onCallEnded(caller: String, session: String) {
    }

    private fun saveHistory(callStatus: String) {
        viewModelScope.launch {
            // Unset partner name, code or avatar are stored as empty strings.
            var values = History(
                getSession(),
                System.currentTimeMillis().toString(),
                getPartner(),
                getPartnerName().value as String? ?: "",
                getPartnerCode().value as String? ?: "",
                deviceType,
                "receiveMeeting",
                callStatus,
                getPartnerAvatar().value as String? ?: "",
                ""
            )
            repo.saveHistory(
                values
            ).catch{
                Logger.error("Save History Failed. ${it.message}}")
            }.collectLatest{
                Logger.debug("Save History Success!")
            }
        }
    }

    fun startIncomingCall(
        host: String,
        partner: String,
        partnerName: String,
        partnerCode: String,
        partnerAvatarUrl: String,
        callerType: String,
        session: String,
        meetingUID: String,
        timeout: Int
    ) {
        Logger.debug("start, partner: $partner, name: $partnerName, callType: ${getCallType()}")
        setHost(host)
        setPartner(partner)
        setSession(session)
        getPartnerName().postValue(partnerName)
        getPartnerCode().postValue(partnerCode)
        getPartnerAvatar().postValue(partnerAvatarUrl)
        this.meetingUid = meetingUID
        this.deviceType = callerType
        // Must come before the delayed send below, since getHandler()? would otherwise skip
        // scheduling the timeout.
        setHandler(CallViewModel.CallHandler(this))
        setDeviceId(AppPreferences.getInstance(application).deviceId)
        self = AppPreferences.getInstance(application).deviceId

        // Recorded as missed up front so a call that is never answered still leaves an entry; a
        // successful answer saves again with "answered".
        saveHistory("missed")
        // timeout is given in seconds
        getHandler()?.sendEmptyMessageDelayed(100, (timeout * 1000).toLong())
    }

    override fun handleMessage(msg: Message) {
        Logger.debug("handleMessage ${msg.what}")
        when (msg.what) {
            // incoming call timeout
            100 -> {
                // A call already answered, rejected or cancelled must not be switched to TIMEOUT.
                if (isCallFinished()) {
                    return
                }
                Logger.debug("Incoming meeting timeout.")
                setTimedOut(true)
                getCallStatus().setValue(CallStatus.TIMEOUT)
            }
            // auto answer with video
            200 -> {
                if (isCallFinished()) {
                    return
                }
                answerWithVideo()
            }
        }
    }
}
