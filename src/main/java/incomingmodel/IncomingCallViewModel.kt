/*
 * Drives one incoming call from ring to end. setup stores the caller's details, saves a "missed"
 * history entry and schedules MSG_TIMEOUT. A button click only records the answer type and sets
 * ANSWERED; the fragment then calls answer or answerSelf, which sends the answer through
 * CallController and, on success, joins the room, saves an "answered" entry and posts COMPLETE.
 * decline, a matching cancel, a meeting answer and the timeout end the call instead, with
 * REJECTED, CANCELED, TRANSFER or TIMEOUT. Each path first returns when isCallFinished is true.
 */
package incomingmodel

import android.app.Application
import android.os.Message
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.call.CallProtocol.AnswerType
import app.call.CallProtocol.FunctionType
import app.call.CallProtocol.RejectState
import app.call.CallProtocol.RejectType
import app.call2.CallStatus
import app.callbase.CallViewModel
import app.contacts.AppPreferences
import app.data.Repository
import app.errors.ErrorDialogManager
import call.CallAnswer
import call.CallController
import com.zendavel.koimeeter.data.source.local.models.History
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * The screen of a P2P call ringing on this device. The caller's answer buttons set ANSWERED; the
 * fragment then answers once the call permissions are held. An answer from a meeting moves the
 * call to that meeting (TRANSFER).
 */
class IncomingCallViewModel(
    context: Application,
    private val repo: Repository
) : CallViewModel(context) {

    private val application = context

    /**
     * Set by accept before ANSWERED is emitted; sendAnswer reads it for answer_type and passes
     * true to joinRoom only for VIDEO.
     */
    var answerType = AnswerType.VIDEO
        private set

    /** The tunnels of the meeting the call moved to. */
    val meetingTunnels = ArrayList<String>()

    /**
     * Needs to run before the answer, decline and cancel paths, which read the session and partner
     * stored here and the handler created here. The timeout is in seconds, so 30 fires MSG_TIMEOUT
     * after 30000 ms.
     */
    fun setup(
        host: String,
        partner: String,
        partnerName: String,
        partnerCode: String,
        partnerAvatar: String,
        session: String,
        timeout: Int
    ) {
        Logger.debug("setup, partner: $partner, name: $partnerName")
        this.host = host
        this.partner = partner
        this.session = session
        this.partnerName.value = partnerName
        this.partnerCode.value = partnerCode
        this.partnerAvatar.value = partnerAvatar
        handler = CallHandler(this)
        self = AppPreferences.getInstance(application).deviceId

        // Recorded as missed at once, so a call never answered still leaves an entry.
        saveHistory("missed")
        // timeout is given in seconds
        handler?.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout * 1000L)
    }

    /** Answers with video. */
    fun onPrimaryClick() = accept(AnswerType.VIDEO)

    fun onSecondaryClick() = decline()

    /** Answers with audio only. */
    fun onTertiaryClick() = accept(AnswerType.AUDIO)

    /**
     * Sends nothing itself: the answer leaves only through sendAnswer, with the type stored here.
     */
    private fun accept(answerType: AnswerType) {
        if (isCallFinished()) {
            return
        }
        this.answerType = answerType
        callState.value = CallStatus.ANSWERED
    }

    /**
     * Sends an answer with no fields beyond those sendAnswer adds.
     */
    fun answer() = sendAnswer(JSONObject())

    /** Answers a call from the user's own meeting, naming its host. */
    fun answerSelf(host: String) = sendAnswer(JSONObject().put("extra_host", host))

    /**
     * isAnswered is set before the request goes out, so the call counts as answered while the
     * reply is pending; VIDEO is sent as answer_type "video", AUDIO as "audio".
     */
    private fun sendAnswer(answerData: JSONObject) {
        if (isCallFinished()) {
            return
        }
        Logger.debug("answer $answerType")
        // The timeout must not turn an answered call into TIMEOUT.
        handler?.removeMessages(MSG_TIMEOUT)
        isAnswered = true
        try {
            answerData.put("function_type", FunctionType.VIDEO_CALL_INCOMING)
            answerData.put("answer_type", answerType.name.lowercase())
            answerData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        // A failure marks the call failed and shows the backend-timeout error whatever the cause;
        // postValue, which hands the update to the main thread, lets either callback run on any
        // thread.
        CallController.answerCall(application, session, answerData, object : CallController.AnswerCallback {
            override fun onFailure(caught: Throwable) {
                Logger.error("Failed to answer a call. ${Log.getStackTraceString(caught)}")
                isFailed = true
                ErrorDialogManager.getInstance(application).show(ErrorDialogManager.ErrorCode.BACKEND_TIMEOUT, caught)
                callState.postValue(CallStatus.FAILED)
            }

            override fun onAnswered(answer: CallAnswer) {
                Logger.debug("answerCall ${answer.response}")
                // The callee joins the call's room with the token of the answer, as the caller did
                // with the token of its call.
                joinRoom(answer.response.getJSONObject("room").getString("token"), answerType == AnswerType.VIDEO)
                // The "answered" entry is written only after the room is joined.
                saveHistory("answered")
                callState.postValue(CallStatus.COMPLETE)
            }
        })
    }

    /**
     * The reject type and state go out as enum ordinals, so their declaration order is part of
     * what the server receives; REJECTED is posted without waiting for any reply.
     */
    fun decline() {
        if (isCallFinished()) {
            return
        }
        Logger.debug("decline")
        isRejected = true
        handler?.removeMessages(MSG_TIMEOUT)
        val rejectData = JSONObject()
        try {
            rejectData.put("requestType", RejectType.P2P.ordinal)
            rejectData.put("state", RejectState.USER_REJECT.ordinal)
            rejectData.put("callee_type", "KOIMEETER_ANDROID")
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        CallController.rejectCall(application, session, rejectData)
        callState.postValue(CallStatus.REJECTED)
    }

    override fun answerReceived(partner: String, session: String, answerType: AnswerType) {
    }

    /**
     * The caller becomes the host, the tunnels are appended to meetingTunnels, and TRANSFER is set
     * for the screen to act on.
     */
    override fun meetingAnswerReceived(partner: String, partnerCode: String, meetingUid: String, tunnels: List<String>) {
        if (isCallFinished()) {
            return
        }
        Logger.debug("Moved to the meeting of $partner")
        handler?.removeMessages(MSG_TIMEOUT)
        isAnswered = true
        host = partner
        this.partnerCode.value = partnerCode
        meetingTunnels.addAll(tunnels)
        callState.value = CallStatus.TRANSFER
    }

    /**
     * The caller check comes before isCallFinished, so a cancel for another call is logged and
     * dropped even after this call has ended.
     */
    override fun cancelReceived(partner: String, session: String) {
        // Only the caller of this very call can cancel it.
        if (partner != this.partner || session != this.session) {
            Logger.debug("Not the same caller or not the same session, ignore this cancel notification.")
            return
        }
        if (isCallFinished()) {
            return
        }
        isCanceled = true
        handler?.removeMessages(MSG_TIMEOUT)
        callState.postValue(CallStatus.CANCELED)
    }

    override fun meetingCancelReceived(partner: String, meetingUid: String) {
    }

    override fun rejectReceived(partner: String, partnerCode: String, session: String, rejectType: RejectType, rejectState: RejectState) {
    }

    override fun meetingRejectReceived(partner: String, partnerCode: String, meetingUid: String, rejectType: RejectType, rejectState: RejectState) {
    }

    /**
     * Only MSG_TIMEOUT is acted on, and only while the call is open, so a timeout already queued
     * when the call ended does nothing.
     */
    override fun handleMessage(msg: Message) {
        Logger.debug("handleMessage ${msg.what}")
        if (msg.what == MSG_TIMEOUT && !isCallFinished()) {
            Logger.debug("Incoming call timeout.")
            isTimedOut = true
            callState.value = CallStatus.TIMEOUT
        }
    }

    override fun onCleared() {
        Logger.debug("onCleared")
        release()
        super.onCleared()
    }

    /**
     * Runs in viewModelScope, so a save still running is cancelled when the view model is cleared;
     * failures are only logged. The time field is the current epoch milliseconds as text, and
     * empty strings replace a missing name, code or avatar.
     */
    private fun saveHistory(status: String) {
        viewModelScope.launch {
            val history = History(
                session,
                System.currentTimeMillis().toString(),
                partner,
                partnerName.value ?: "",
                partnerCode.value ?: "",
                "KOIMEETER_ANDROID",
                "receiveCall",
                status,
                partnerAvatar.value ?: "",
                ""
            )
            repo.saveHistory(history)
                .catch { Logger.error("Save History Failed. ${it.message}") }
                .collectLatest { Logger.debug("Save History Success!") }
        }
    }

    private companion object {
        /**
         * The message code that setup schedules and that the answer, decline, cancel and transfer
         * paths remove.
         */
        const val MSG_TIMEOUT = 100
    }
}
