/*
 * Runs the incoming-meeting screen. startIncomingCall stores the caller's details, writes a
 * "missed" history row and schedules timeout message 100 on a CallHandler. The user's choice then
 * sets answerType and moves callState to ANSWERED, or rejectCall declines. answerCall sends the
 * answer through CallController and writes an "answered" row on success, while a matching cancel
 * or the timeout ends the invitation with its own state. Each entry point returns early once
 * isCallFinished reports the call is over, and startIncomingCall must run first because meetingUid
 * is lateinit and the handler is created there.
 */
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
import app.callbase.CallViewModel

/**
 * repo is used only by saveHistory to store call history rows; context is kept as application for
 * preferences, dialogs and CallController calls.
 */
class IncomingMeetingViewModel(
    context: Application,
    private val repo: Repository
) : CallViewModel(context) {

    private val application = context
    private lateinit var meetingUid: String
    /**
     * Replaced by partnerDeviceType in startIncomingCall and written into each history row.
     */
    private var deviceType: String = "QNE"
    /**
     * Set by answerWithAudio or answerWithVideo and sent by answerCall as its lowercased name, so
     * AUDIO goes out as "audio".
     */
    var answerType: CallProtocol.AnswerType = CallProtocol.AnswerType.VIDEO
        private set

    /**
     * Sends the answer for meetingUid with the chosen answerType over session, then reports the
     * outcome only through callState: COMPLETE on success or FAILED on error.
     */
    fun answerCall() {
        if (isCallFinished()) {
            return
        }
        Logger.debug("answer")
        // Drops the pending timeout so message 100 cannot turn an answered call into TIMEOUT.
        handler?.removeMessages(100)

        isAnswered = true

        val jsonData = JSONObject()
        // A JSON error is only logged, and the request is still sent with whatever fields were
        // added before it.
        try {
            jsonData.put("function_type", CallProtocol.FunctionType.VIDEO_CALL_INCOMING)
            jsonData.put("answer_type", answerType.name.lowercase())
            jsonData.put("meeting_uid", meetingUid)
            jsonData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        CallController.answerCall(application, session, jsonData, object : CallController.AnswerCallback {
            // postValue is used because it may be called from a background thread.
            override fun onFailure(caught: Throwable) {
                Logger.error("Failed to answer a call.${Log.getStackTraceString(caught)}")
                isFailed = true
                // Every answer failure is shown to the user with the BACKEND_TIMEOUT code,
                // whatever the cause.
                ErrorDialogManager
                    .getInstance(application)
                    .show(ErrorDialogManager.ErrorCode.BACKEND_TIMEOUT, caught)
                callState.postValue(CallStatus.FAILED)
            }

            override fun onAnswered(response: CallAnswer) {
                Logger.debug("on answerCall success")
                Logger.debug("answerCall ${response.response}")
                try {
                    saveHistory("answered")
                    callState.postValue(CallStatus.COMPLETE)
                } catch (e: JSONException) {

                    isFailed = true
                    Logger.error(Log.getStackTraceString(e))
                    callState.postValue(CallStatus.FAILED)
                }
            }
        })
    }

    /**
     * Only records the choice and sets state; nothing is sent here. Assigning value directly means
     * this must run on the main thread.
     */
    fun answerWithAudio() {
        if (isCallFinished()) {
            return
        }
        Logger.debug("answerVideo")
        answerType = CallProtocol.AnswerType.AUDIO
        callState.value = CallStatus.ANSWERED
    }

    // The invitation's three icons: answer without video, decline, answer with video.
    fun onSpeakerIconClick() = answerWithAudio()
    fun onMuteIconClick() = rejectCall()
    fun onCallIconClick() = answerWithVideo()

    /**
     * Also reached from handleMessage code 200, which gives the auto-answer with video.
     */
    fun answerWithVideo() {
        if (isCallFinished()) {
            return
        }
        Logger.debug("answerVideo")
        answerType = CallProtocol.AnswerType.VIDEO
        callState.value = CallStatus.ANSWERED
    }

    override fun onCleared() {
        Logger.debug("onCleared")
        release()
        super.onCleared()
    }

    /**
     * Marks the call rejected and cancels the timeout before sending, so a late timeout cannot
     * override REJECTED.
     */
    fun rejectCall() {
        if (isCallFinished()) {
            return
        }
        isRejected = true
        handler?.removeMessages(100)

        val rejectData = JSONObject()
        try {
            // The reject type and state are sent as enum ordinals, not names, so reordering those
            // enums changes what the server receives.
            rejectData.put("requestType", CallProtocol.RejectType.SFU.ordinal)
            rejectData.put("state", CallProtocol.RejectState.USER_REJECT.ordinal)
            rejectData.put("meeting_uid", meetingUid)
            rejectData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }

        // No callback is taken, so REJECTED is posted right away whether or not the request
        // succeeds.
        CallController.rejectCall(application, session, rejectData)
        callState.postValue(CallStatus.REJECTED)
    }

    /**
     * None of these CallViewModel callbacks gets any handling in this view model.
     */
    override fun meetingAnswerReceived(
        callee: String,
        calleeKoiCode: String,
        meetingUid: String,
        tunnels: List<String>
    ) {
    }
    override fun answerReceived(
        callee: String,
        session: String,
        answerType: CallProtocol.AnswerType
    ) {
    }
    override fun meetingRejectReceived(
        callee: String,
        calleeKoiCode: String,
        meetingUid: String,
        rejectType: CallProtocol.RejectType,
        rejectState: CallProtocol.RejectState
    ) {
    }
    override fun rejectReceived(
        callee: String,
        calleeKoiCode: String,
        session: String,
        rejectType: CallProtocol.RejectType,
        rejectState: CallProtocol.RejectState
    ) {
    }
    /**
     * Honoured only when both the caller and the meeting match. A cancel from the same caller for
     * a different meetingUid is logged and ignored.
     */
    override fun meetingCancelReceived(caller: String, meetingUid: String) {
        if (caller == partner && meetingUid == this.meetingUid) {
            if (isCallFinished()) {
                return
            }
            isCanceled = true
            handler?.removeMessages(100)
            callState.postValue(CallStatus.CANCELED)
        } else {
            Logger.debug("Not the same caller or not the same session, ignore this cancel notification.")
        }
    }
    override fun cancelReceived(caller: String, session: String) {
    }

    /**
     * Builds a History row stamped with the current time in milliseconds as a string, and uses an
     * empty string for any partner LiveData that is still null. The repository flow runs in
     * viewModelScope, where errors are logged and successes only logged.
     */
    private fun saveHistory(callStatus: String) {
        viewModelScope.launch {
            var values = History(
                session,
                System.currentTimeMillis().toString(),
                partner,
                partnerName.value ?: "",
                partnerCode.value ?: "",
                deviceType,
                "receiveMeeting",
                callStatus,
                partnerAvatar.value ?: "",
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

    /**
     * Must be called before any answer, reject or cancel handling, since those read meetingUid and
     * handler.
     */
    fun startIncomingCall(
        host: String,
        partner: String,
        partnerName: String,
        partnerCode: String,
        partnerAvatar: String,
        partnerDeviceType: String,
        session: String,
        meetingUid: String,
        expire_time: Int
    ) {
        Logger.debug("start, partner: $partner, name: $partnerName, callType: ${callType}")
        this.host = host
        this.partner = partner
        this.session = session
        this.partnerName.value = partnerName
        this.partnerCode.value = partnerCode
        this.partnerAvatar.value = partnerAvatar
        this.meetingUid = meetingUid
        this.deviceType = partnerDeviceType
        // Must come before the delayed send below, since handler? would otherwise skip
        // scheduling the timeout.
        handler = CallHandler(this)
        // Our own identity is taken from the stored device id.
        self = AppPreferences.getInstance(application).deviceId

        // Written up front, so an invitation that is never answered already has a "missed" row.
        saveHistory("missed")
        // expire_time is given in seconds
        handler?.sendEmptyMessageDelayed(100, (expire_time * 1000).toLong())
    }

    /**
     * Code 100 is the invitation timeout and code 200 answers with video. Both are ignored once
     * the call has finished.
     */
    override fun handleMessage(msg: Message) {
        Logger.debug("handleMessage ${msg.what}")
        when (msg.what) {
            // incoming call timeout
            100 -> {
                if (isCallFinished()) {
                    return
                }
                Logger.debug("Incoming meeting timeout.")
                isTimedOut = true
                callState.value = CallStatus.TIMEOUT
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
