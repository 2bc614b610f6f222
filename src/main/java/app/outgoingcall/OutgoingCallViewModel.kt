/*
 * Runs the caller's side of a one-to-one call and follows it until it is answered, rejected,
 * transferred, canceled or timed out. start() sends the invite, and callResponseCallback then
 * stores the session uid, joins the room and arms a timeout message 100 on the shared handler.
 * Answer, reject and meeting notifications are checked against partner, session and
 * isCallFinished() before they change the base-class flags and callState. Any path that ends or
 * extends the wait first removes or reschedules message 100, so a stale timeout cannot fire.
 */
package app.outgoingcall

import android.app.Application
import android.os.Bundle
import android.os.Message
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.call.CallProtocol.AnswerType
import app.call.CallProtocol.FunctionType
import app.call.CallProtocol.RejectState
import app.call.CallProtocol.RejectType
import app.call2.CallStatus
import app.call2.RoomManager
import app.callbase.CallViewModel
import app.callbase.CallViewModel.CallHandler
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import app.errors.ErrorDialogManager
import logging.Logger
import call.CallAnswer
import call.CallController
import call.CallController.AnswerCallback
import call.CallController.InviteCallback
import call.OutgoingCall
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class OutgoingCallViewModel(application: Application, private val repo: Repository) :
    CallViewModel(application) {

    private val application: Application = application
    
    /**
     * Filled only by searchDevice(); observers get the read-only searchResult view.
     */
    private val mutableSearchResult = MutableLiveData<Resource<SearchDeviceResponse>>()
    val searchResult: LiveData<Resource<SearchDeviceResponse>> = mutableSearchResult

    /**
     * Assigned only in meetingAnswerReceived, so reading it before a TRANSFER state has been
     * posted throws, as with any unset lateinit property.
     */
    lateinit var tunnels: ArrayList<String>
        private set
    /**
     * Holds the callee code from a TRANSFER reject, which isPartnerCodeMatched() later compares.
     */
    private var lastCalleeKoiCode: String = ""

    /**
     * release() runs before super.onCleared() so that the call resources are freed while the
     * ViewModel is still intact.
     */
    override fun onCleared() {
        Logger.info("onCleared")
        release()
        super.onCleared()
    }

    /**
     * Holds the session given to answer(), so a reply is matched against that session even if
     * this.session changes later.
     */
    inner class AnswerCallCallback(private val session: String) : AnswerCallback {

        override fun onAnswered(response: CallAnswer) {
            Logger.info("on answerCall success")
            // Answers for any other session fall through to FAILED below; a successful join
            // opens the call screen and returns early.
            if (response.peerId == session) {
                val json = response.response
                Logger.info("answerCall $json")
                try {
                    // The token comes from response.room.token, and a missing key throws
                    // JSONException, which ends as FAILED.
                    val roomToken = json.getJSONObject("room").getString("token")
                    joinRoom(roomToken, callType == AnswerType.VIDEO, false)

                    setVideoEnabled(
                        (callType == AnswerType.VIDEO)
                                || (callType == AnswerType.VIDEO)
                    )
                    isAnswered = true
                    callState.postValue(CallStatus.COMPLETE)
                    return
                } catch (e: JSONException) {
                    isFailed = true
                    Logger.error(Log.getStackTraceString(e))
                }
            } else {
                Logger.error("Not the same session.")
            }

            // Reached on a session mismatch or a parse failure, because the success path returns
            // early.
            callState.postValue(CallStatus.FAILED)
        }

        override fun onFailure(caught: Throwable) {
            Logger.error("Failed to answer a call." + Log.getStackTraceString(caught))
            isFailed = true

            // The backend-timeout dialog is shown whatever the cause of the failure.
            ErrorDialogManager.getInstance(application)
                .show(ErrorDialogManager.ErrorCode.BACKEND_TIMEOUT, caught)
            callState.postValue(CallStatus.FAILED)
        }
    }

    private val callResponseCallback: InviteCallback = object : InviteCallback {
        override fun onInvited(response: OutgoingCall) {
            // A reply that arrives after the call is over is dropped without joining the room.
            if (isCallFinished()) {
                return
            }

            val json = response.response
            try {
                val uid = json.getString("uid")
                // Later answer and reject notifications are accepted only when they carry this
                // uid.
                session = uid

                val roomToken = json.getJSONObject("room").getString("token")

                joinRoom(roomToken)

                // Records the call as missed up front, and answer and reject later save their own
                // status.
                saveHistory("missed")
                // The timeout is given in seconds, so 30 schedules message 100 after 30000 ms, and
                // handleMessage then turns it into TIMEOUT.
                handler?.sendEmptyMessageDelayed(100, response.timeout * 1000L)
            } catch (e: JSONException) {
                Logger.error(Log.getStackTraceString(e))

                isFailed = true
                callState.postValue(CallStatus.FAILED)
            }
        }

        override fun onFailure(caught: Throwable) {
            Logger.error("Failed to make a call. " + Log.getStackTraceString(caught))
            if (isCallFinished()) {
                return
            }

            isFailed = true
            handleError(caught)
            callState.postValue(CallStatus.FAILED)
        }
    }

    override fun meetingCancelReceived(caller: String, session: String) {

    }

    /**
     * Checks partner, then session, then finished state, and any mismatch leaves state unchanged.
     */
    override fun answerReceived(callee: String, session: String, answerType: AnswerType) {
        Logger.info("onAnswerReceived, partner: $callee, session: $session, answerType: $answerType")
        if (callee != partner) {
            Logger.error("Not the same partner, ignore this answer notification.")
            return
        }

        if (session != this.session) {
            Logger.error("Not the same session, ignore this answer notification.")
            return
        }

        if (isCallFinished()) {
            return
        }

        isAnswered = true
        saveHistory("answered")
        // Video stays on if either side chose video, so an AUDIO answer to a VIDEO call still
        // enables it.
        setVideoEnabled(
            (answerType == AnswerType.VIDEO)
                    || (callType == AnswerType.VIDEO)
        )
        // Assigns value directly rather than posting it, which LiveData allows only on the main
        // thread.
        callState.value = CallStatus.COMPLETE
    }

    /**
     * No partner or session check is made here, and host is updated even when the call has already
     * finished.
     */
    override fun meetingAnswerReceived(callee: String, calleeKoiCode: String, meetingUid: String, tunnels: List<String>) {
        Logger.info("onAnswerReceived, partner: $callee, session: $session")
        host = callee
        if (isCallFinished()) {
            return
        }

        isAnswered = true
        partnerCode.value = calleeKoiCode
        this.tunnels = tunnels as ArrayList<String>
        // TRANSFER tells observers to continue with the stored tunnels and partnerCode.
        callState.value = CallStatus.TRANSFER
    }

    override fun rejectReceived(callee: String, calleeKoiCode: String, session: String, rejectType: RejectType, rejectState: RejectState) {
        if (callee != partner) {
            Logger.error("Not the same partner, ignore this reject notification.")
            return
        }

        if (session != this.session) {
            Logger.error("Not the same session, ignore this reject notification.")
            return
        }

        if (isCallFinished()) {
            return
        }

        isRejected = true

        Logger.info("onRejectReceived $callee $session $rejectType $rejectState")
        // Both busy states share the REJECT_CALL dialog, and a user reject gets its own code, each
        // naming the callee.
        when (rejectState) {
            RejectState.BUSY, RejectState.BUSY_IN_MEETING -> {
                val args = Bundle()
                args.putString("CALLEE_NAME", partnerName.value)
                ErrorDialogManager.getInstance(application)
                    .show(ErrorDialogManager.ErrorCode.REJECT_CALL, null, args)
            }

            RejectState.USER_REJECT -> {
                val args = Bundle()
                args.putString("CALLEE_NAME", partnerName.value)
                ErrorDialogManager.getInstance(application)
                    .show(ErrorDialogManager.ErrorCode.USER_REJECT_CALL, null, args)
            }

            // A transfer is not treated as the end of the call: it replaces the pending timeout
            // with a 60-second wait, drops the room and clears isRejected. It returns before
            // history or callState change.
            RejectState.TRANSFER -> {
                Logger.info("Transfer call and wait invite.")
                handler?.removeMessages(100)
                // 1 minute timeout
                // Then adjust the timeout to 60 seconds for waiting the transferred call.
                handler?.sendEmptyMessageDelayed(100, 60000)
                RoomManager.getInstance(application).disconnect()
                lastCalleeKoiCode = calleeKoiCode
                isRejected = false
                return
            }

            else -> {

            }
        }

        // Reached for every reject state except TRANSFER.
        saveHistory("rejected")
        RoomManager.getInstance(application).disconnect()

        callState.value = CallStatus.REJECTED
    }

    override fun cancelReceived(partner: String, session: String) {

    }

    override fun meetingRejectReceived(callee: String, calleeKoiCode: String, meetingUid: String, rejectType: RejectType, rejectState: RejectState) {
        // The room is dropped for every meeting reject, but only an SFU transfer goes on to invite
        // someone.
        RoomManager.getInstance(application).disconnect()
        if (rejectType == RejectType.SFU && rejectState == RejectState.TRANSFER) {
            // calls search user api, get the user's deviceId.
            if (callee.isEmpty()) {
                viewModelScope.launch(Dispatchers.IO) {
                    repo.searchDevice(calleeKoiCode)
                        .catch { e ->
                            Logger.error(
                                Log.getStackTraceString(
                                    e
                                )
                            )
                        }
                        .collect { response ->
                            when (response.status) {
                                Resource.Status.SUCCESS -> {
                                    response.data?.let {
                                        if (it.result.isNotEmpty()) {
                                            inviteCallee(it.result[0].deviceId)
                                        } else {
                                            Logger.error("Not found user.")
                                        }
                                    }
                                }
                                Resource.Status.ERROR -> {
                                    // Search errors are only logged, so the call stays waiting
                                    // until message 100 fires.
                                    Logger.error(response.error?.message ?: "Search device failed.")
                                }
                                else -> {

                                }

                            }
                        }
                }
            } else {
                inviteCallee(callee)
            }
        }
    }

    override fun handleMessage(msg: Message) {
        Logger.info("handleMessage ${msg.what}")
        when (msg.what) {
            // Message 100 is the only code handled, and the finished check keeps a late timeout
            // from overriding another end state.
            100 -> {
                if (isCallFinished()) {
                    return
                }

                Logger.info("Outgoing call timeout.")
                isTimedOut = true
                RoomManager.getInstance(application).disconnect()

                callState.value = CallStatus.TIMEOUT
            }

            else -> {

            }
        }
    }

    /**
     * Takes over the given session and stops the pending timeout before the answer request is
     * sent.
     */
    fun answer(session: String) {
        Logger.info("answer")
        this.session = session
        handler?.removeMessages(100)
        isAnswering = true

        val extraData = JSONObject()
        try {
            extraData.put("function_type", FunctionType.VIDEO_CALL_INCOMING)
            // The enum name is lowercased, so VIDEO is sent as "video".
            extraData.put("answer_type", callType.name.lowercase())
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        CallController.answerCall(application, session, extraData, AnswerCallCallback(session))
    }

    /**
     * Does nothing once the call has finished. Otherwise it stops the timer, leaves the room and
     * sends the cancel for the current session before posting CANCELED.
     */
    fun cancel() {
        Logger.info("cancel")
        if (isCallFinished()) {
            return
        }
        isCanceled = true
        handler?.removeMessages(100)
        RoomManager.getInstance(application).disconnect()

        CallController.cancelCall(application, session, null)
        callState.postValue(CallStatus.CANCELED)
    }

    /**
     * Compares the code saved at the last TRANSFER reject with the current partnerCode value.
     */
    fun isPartnerCodeMatched(): Boolean {
        return lastCalleeKoiCode == partnerCode.value
    }

    fun searchDevice(koiCode: String) {
        // Runs on the main dispatcher, each emission replaces the result, and errors are only
        // logged without posting a value.
        viewModelScope.launch {
            repo.searchDevice(koiCode)
                .catch { e -> Logger.error(Log.getStackTraceString(e)) }
                .collect {
                    mutableSearchResult.value = it
                }
        }
    }

    /**
     * Must run first, because it creates the handler. Until then every handler?. call, including
     * the timeout, does nothing.
     */
    fun start(
        host: String,
        partner: String,
        partnerCode: String,
        partnerName: String?,
        avatarUrl: String?,
        callType: AnswerType
    ) {
        Logger.info("start, partner: $partner, name: $partnerName, url: $avatarUrl, callType: $callType")
        handler = CallHandler(this)
        this.host = host
        this.partner = partner
        this.callType = callType
        // The partner fields are posted, so observers see them asynchronously rather than on
        // return.
        this.partnerCode.postValue(partnerCode)
        this.partnerName.postValue(partnerName)
        partnerAvatar.postValue(avatarUrl)
        val pref = AppPreferences.getInstance(application)
        self = pref.deviceId

        // The extra sends the local user's display name and code from preferences, not the
        // callee's.
        val extra = JSONObject()
        try {
            extra.put("extra_host", host)
            extra.put("extra_partner_name", pref.displayName)
            extra.put("extra_partner_code", pref.koiCode)
        } catch (e: JSONException) {
            Logger.error(Log.getStackTraceString(e))
        }
        // callTimeout is passed through from the base class.
        CallController.makeCall(application, partner, callTimeout, extra, callResponseCallback)
    }

    /**
     * For each name emitted, it sets customizeName and then writes the contact, collecting the
     * update inside the outer collect.
     */
    fun updateContacts(contacts: Contacts) {
        viewModelScope.launch {
            repo.getPartnerName(contacts.koiCode)
                .collect {
                    contacts.customizeName = it
                    repo.updateContacts(contacts)
                        .collect {
                            Logger.info("${contacts.displayName}:${contacts.koiCode} updated = $it")
                        }
                }
        }
    }

    /**
     * Each call launches its own IO write. The record reads session and the partner LiveData
     * values when the coroutine runs, stamps the current epoch milliseconds, and only logs a
     * failure.
     */
    private fun saveHistory(status: String) {
        var history: History
        viewModelScope.launch(Dispatchers.IO) {
            history = History(
                session,
                System.currentTimeMillis().toString(),
                partner,
                partnerName.value ?: "",
                partnerCode.value ?: "",
                "KOIMEETER_ANDROID", "makeCall",
                status,
                partnerAvatar.value ?: "",
                avatarCn = ""
            )

            repo.saveHistory(history)
                .catch { e ->
                    Logger.error("Save History Failed. ${e.message}}")
                }
                .collect {
                    Logger.info("Save History Success!")
                }
        }
    }
}
