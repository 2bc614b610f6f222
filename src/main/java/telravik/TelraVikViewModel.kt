/*
 * Drives one outgoing meeting call from the caller's side and reports its progress through the
 * callState LiveData inherited from CallViewModel. startCall must run first: it creates the
 * handler, stores the host, partner and display values, and sends the invite with
 * callbackListener. onInvited then stores the session uid, records a "missed" history entry and
 * schedules the timeout message. Answer, reject, failure, cancel and timeout paths each set their
 * own flag and a final CallStatus, and each returns early once isCallFinished() is true. Device
 * search and contact-name updates go through the same Repository.
 */
package telravik

import android.app.Application
import android.content.Intent
import android.os.Message
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.call2.CallStatus
import app.call2.ClientUid
import app.call2.RoomManager
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import app.errors.ErrorDialogManager
import app.errors.ErrorDialogManager.ErrorCode
import android.os.Bundle
import logging.Logger
import app.call.CallProtocol
import app.callbase.CallViewModel
import call.CallController
import call.HttpStatusException
import call.OutgoingCall
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResponse
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONException
import org.json.JSONObject

class TelraVikViewModel(
        private val context: Application,
        private val repo: Repository
) : CallViewModel(context) {

    companion object {
        /**
         * Used as the Message.what of the invite timeout: onInvited schedules it, cancelCall
         * removes it and handleMessage acts on it.
         */
        private const val EVENT_TIMEOUT = 100
    }

    /**
     * Set only in meetingAnswerReceived, so reading it before an answer arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tunnels: ArrayList<String>
        private set

    /**
     * Filled only by searchDevice, which forwards each Resource the repository emits; the public
     * searchResult exposes it read-only.
     */
    private val searchResultMutable = MutableLiveData<Resource<SearchDeviceResponse>>()
    val searchResult: LiveData<Resource<SearchDeviceResponse>>
        get() = searchResultMutable

    /**
     * Holds the value from startCall; until then the default is what saveHistory writes into
     * History.
     */
    private var deviceType: String = "QNE"

    /**
     * Passed to CallController.startCall: onFailure runs when the invite cannot be sent or is
     * refused, and onInvited runs with the server's reply.
     */
    private val callbackListener = object : CallController.InviteCallback {
        override fun onFailure(caught: Throwable) {
            Logger.error("Failed to make a call. " + Log.getStackTraceString(caught))
            // The failure is logged first. Once the call is cancelled, a late failure must not set
            // isFailed, show a dialog or change callState.
            if (isCallFinished()) return
            isFailed = true
            val errorDialogManager = ErrorDialogManager.getInstance(context)
            // HTTP errors are matched on their code. For example, a code equal to
            // LOCAL_NEED_UPGRADE gives a dialog with no callee name, while the other three named
            // codes pass the callee name in a Bundle.
            if (caught is HttpStatusException) {
                Logger.error("code ${caught.code}")
                when {
                    ErrorCode.INVALID_REG_ID.code == caught.code -> {
                        val errorMap = Bundle()
                        errorMap.putString("CALLEE_NAME", partnerName.value)
                        errorDialogManager.show(ErrorCode.INVALID_REG_ID, caught, errorMap)
                    }
                    ErrorCode.REMOTE_NEED_UPGRADE.code == caught.code -> {
                        val errorMap = Bundle()
                        errorMap.putString("CALLEE_NAME", partnerName.value)
                        errorDialogManager.show(ErrorCode.REMOTE_NEED_UPGRADE, caught, errorMap)
                    }
                    ErrorCode.LOCAL_NEED_UPGRADE.code == caught.code -> {
                        errorDialogManager.show(ErrorCode.LOCAL_NEED_UPGRADE, caught, null)
                    }
                    ErrorCode.TUNNEL_AGENT_NOT_FOUND.code == caught.code -> {
                        val errorMap = Bundle()
                        errorMap.putString("CALLEE_NAME", partnerName.value)
                        errorDialogManager.show(ErrorCode.TUNNEL_AGENT_NOT_FOUND, caught, errorMap)
                    }
                    else -> {
                        // A code matching none of the cases above is shown as BACKEND_TIMEOUT
                        // unless it equals CALLEE_NOT_EXIST. Failures that are not HTTP errors
                        // also use BACKEND_TIMEOUT.
                        val errorCode = if (ErrorCode.CALLEE_NOT_EXIST.code == caught.code) {
                            ErrorCode.CALLEE_NOT_EXIST
                        } else {
                            ErrorCode.BACKEND_TIMEOUT
                        }
                        errorDialogManager.show(errorCode, caught, null)
                    }
                }
            } else {
                errorDialogManager.show(ErrorCode.BACKEND_TIMEOUT, caught, null)
            }
            // postValue can be called from any thread and delivers the FAILED state later on the
            // main thread.
            callState.postValue(CallStatus.FAILED)
        }

        override fun onInvited(response: OutgoingCall) {
            if (isCallFinished()) return
            // If the reply has no "uid", getString throws JSONException; the catch below fails the
            // call, and no history entry or timeout is created.
            val result = response.response
            try {
                val uid = result.getString("uid")
                // The session must be set before saveHistory, because the History item reads it;
                // cancelCall also sends it to cancel the call.
                session = uid
                // Written as soon as the invite succeeds, so an unanswered call has an entry. An
                // answer or a reject later calls saveHistory again with the same session.
                saveHistory("missed")
                // The timeout is in seconds and converted to milliseconds, so 30 gives a delay of
                // 30000 ms. If startCall has not set the handler, no timeout is scheduled.
                handler?.sendEmptyMessageDelayed(EVENT_TIMEOUT, (response.timeout * 1000).toLong())
            } catch (e: JSONException) {
                Logger.error(Log.getStackTraceString(e))
                isFailed = true
                callState.postValue(CallStatus.FAILED)
            }
        }
    }

    /**
     * Does nothing; this view model acts only on the meeting form of the answer.
     */
    override fun answerReceived(callee: String, session: String, answerType: CallProtocol.AnswerType) {
    }

    override fun meetingAnswerReceived(callee: String, calleeKoiCode: String, meetingUid: String, tunnels: List<String>) {
        Logger.debug("onAnswerReceived, partner: $callee, session: $session")
        if (isCallFinished()) return
        isAnswered = true
        saveHistory("answered")
        partnerCode.value = calleeKoiCode
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.tunnels = tunnels as ArrayList<String>
        // Uses setValue, so this callback must run on the main thread.
        callState.value = CallStatus.COMPLETE
    }

    /**
     * Does nothing, and so does meetingCancelReceived below.
     */
    override fun cancelReceived(caller: String, session: String) {
    }

    override fun meetingCancelReceived(caller: String, meetingUid: String) {
    }

    /**
     * Every reject ends in REJECTED, but only the busy states show a dialog. Unlike
     * meetingRejectReceived, no history entry is written here.
     */
    override fun rejectReceived(callee: String, calleeKoiCode: String, session: String, rejectType: CallProtocol.RejectType, rejectState: CallProtocol.RejectState) {
        if (isCallFinished()) return
        isRejected = true
        Logger.debug("onRejectReceived $callee $session $rejectType $rejectState")
        when (rejectState) {
            CallProtocol.RejectState.BUSY,
            CallProtocol.RejectState.BUSY_IN_MEETING -> {
                val errorMap = Bundle()
                errorMap.putString("CALLEE_NAME", partnerName.value)
                ErrorDialogManager.getInstance(context).show(ErrorCode.REJECT_CALL, null, errorMap)
            }
            else -> {}
        }
        callState.value = CallStatus.REJECTED
    }

    override fun meetingRejectReceived(callee: String, calleeKoiCode: String, meetingUid: String, rejectType: CallProtocol.RejectType, rejectState: CallProtocol.RejectState) {
        if (isCallFinished()) return
        isRejected = true
        Logger.debug("onRejectReceived $callee $session $rejectType $rejectState")
        when (rejectState) {
            // A transfer does not end the call: no history is saved and callState stays as it is
            // while the new callee is invited. isRejected has already been set above.
            CallProtocol.RejectState.TRANSFER -> {
                // Without a callee name, look up the device by its KOI code and invite it.
                if (callee.isEmpty()) {
                    // Only the first search result is invited. An empty result or an error is only
                    // logged, and callState is left unchanged.
                    viewModelScope.launch(Dispatchers.IO) {
                        // The search runs on Dispatchers.IO. The catch only logs an exception, and
                        // the flow then completes without emitting anything.
                        val results =
                                repo.searchDevice(calleeKoiCode)
                                        .catch { e ->
                                            Logger.error(Log.getStackTraceString(e))
                                        }
                        results
                                .collectLatest { resource ->
                                    when (resource.status) {
                                        Resource.Status.SUCCESS -> {
                                            resource.data?.let { searchResponse ->
                                                if (searchResponse.result.isNotEmpty()) {
                                                    // inviteCallee is called from the IO dispatcher with
                                                    // the device id of the first result.
                                                    inviteCallee(searchResponse.result[0].deviceId)
                                                } else {
                                                    Logger.error("Not found user.")
                                                }
                                            }
                                        }
                                        Resource.Status.ERROR -> {
                                            Logger.error(resource.error?.message ?: "Search device failed.")
                                        }
                                        else -> {}
                                    }
                                }
                    }
                } else {
                    // The callee name is passed to inviteCallee as it is, with no lookup.
                    inviteCallee(callee)
                }
            }
            // Both busy states show the same REJECT_CALL dialog with the callee name, then save
            // the reject and end the call.
            CallProtocol.RejectState.BUSY,
            CallProtocol.RejectState.BUSY_IN_MEETING -> {
                val errorMap = Bundle()
                errorMap.putString("CALLEE_NAME", partnerName.value)
                ErrorDialogManager.getInstance(context).show(ErrorCode.REJECT_CALL, null, errorMap)
                saveHistory("rejected")
                callState.value = CallStatus.REJECTED
            }
            // The room-full dialog takes no Bundle because the message needs no callee name.
            CallProtocol.RejectState.FULL -> {
                ErrorDialogManager.getInstance(context).show(ErrorCode.ROOM_FULL, null)
                saveHistory("rejected")
                callState.value = CallStatus.REJECTED
            }
            CallProtocol.RejectState.USER_REJECT -> {
                val errorMap = Bundle()
                errorMap.putString("CALLEE_NAME", partnerName.value)
                ErrorDialogManager.getInstance(context).show(ErrorCode.USER_REJECT_CALL, null, errorMap)
                saveHistory("rejected")
                callState.value = CallStatus.REJECTED
            }
            else -> {
                saveHistory("rejected")
                callState.value = CallStatus.REJECTED
            }
        }
    }

    override fun onCleared() {
        Logger.debug("onCleared")
        // release() runs before the base class cleanup when the view model is discarded.
        release()
        super.onCleared()
    }

    fun cancelCall() {
        Logger.debug("cancel")
        // For a call that has already ended, nothing is cancelled; a local "action_terminate"
        // broadcast is sent instead.
        if (isCallFinished()) {
            Intent("action_terminate").let { LocalBroadcastManager.getInstance(context).sendBroadcast(it) }
            return
        }

        isCanceled = true
        // Removing the pending timeout stops a later EVENT_TIMEOUT from reaching handleMessage.
        // That call would return early anyway, because isCanceled makes the call finished.
        handler?.removeMessages(EVENT_TIMEOUT)
        CallController.cancelCall(context, session, JSONObject().apply {
            try {
                // If put throws, the error is logged and the cancel is still sent with the fields
                // added so far.
                put("meeting_uid", ClientUid.getInstance().getUid())
                put("caller_type", "KOIMEETER_ANDROID")
            } catch (e: JSONException) {
                Logger.error(Log.getStackTraceString(e))
            }
        })
        callState.postValue(CallStatus.CANCELED)
    }

    /**
     * Runs on the main dispatcher, so searchResult is set with setValue. An exception is only
     * logged, and no Resource is posted for it.
     */
    fun searchDevice(koiCode: String) {
        viewModelScope.launch {
            val results =
                    repo.searchDevice(koiCode)
                            .catch { error ->
                                Logger.error(Log.getStackTraceString(error))
                            }
            results
                    .collectLatest { resource ->
                        searchResultMutable.value = resource
                    }
        }
    }

    fun startCall(host: String, partner: String, partnerCode: String, partnerDeviceType: String, name: String?, url: String?) {
        Logger.debug("start, partner: $partner, name: $name, url: $url")
        // The handler must exist before the invite is answered, because onInvited uses it to
        // schedule the timeout.
        handler = CallHandler(this)
        this.host = host
        this.partner = partner
        // These values are posted, so they reach the LiveData later on the main thread, not at
        // once.
        this.partnerCode.postValue(partnerCode)
        partnerName.postValue(name)
        partnerAvatar.postValue(url)
        deviceType = partnerDeviceType
        val preferences = AppPreferences.getInstance(context)
        // This device's id from preferences is stored as self.
        self = preferences.deviceId
        // The extra_partner_name and extra_partner_code fields hold this device's own display name
        // and KOI code from preferences, not the callee's.
        CallController.startCall(context, partner, callTimeout, JSONObject().apply {
            try {
                put("extra_host", host)
                put("extra_partner_name", preferences.displayName)
                put("extra_partner_code", preferences.koiCode)
                put("meeting_uid", ClientUid.getInstance().getUid())
                put("caller_type", "KOIMEETER_ANDROID")
                put("extra_meeting_tunnel", "janusTunnelStr")
                put("auto_reply", "answer")
            } catch (e: JSONException) {
                Logger.error(Log.getStackTraceString(e))
            }
        }, callbackListener, true)
    }

    /**
     * The name found is written into the passed Contacts object before it is updated. Each new
     * name emission cancels an update still being collected and starts a new one.
     */
    fun updateContacts(contacts: Contacts) {
        viewModelScope.launch {
            repo.getPartnerName(contacts.koiCode)
                    .collectLatest {
                        contacts.customizeName = it
                        repo.updateContacts(contacts)
                                .collectLatest {
                                    Logger.debug("${contacts.displayName}:${contacts.koiCode} updated = $it")
                                }
                    }
        }
    }

    /**
     * The fields are read when the coroutine runs. The timestamp is System.currentTimeMillis()
     * turned into a string, and the partner values fall back to empty strings when null.
     */
    private fun saveHistory(status: String) {
        viewModelScope.launch {
            val item = History(
                    session,
                    System.currentTimeMillis().toString(),
                    host,
                    partnerName.value.orEmpty(),
                    partnerCode.value.orEmpty(),
                    deviceType,
                    "makeMeeting",
                    status,
                    partnerAvatar.value.orEmpty(),
                    ""
            )
            // A failed save is only logged, and each value the flow emits logs a success line.
            repo.saveHistory(item)
                    .catch { error ->
                        Logger.error("Save History Failed. " + error.message + "}")
                    }
                    .collectLatest {
                        Logger.debug("Save History Success!")
                    }

        }
    }

    override fun handleMessage(msg: Message) {
        Logger.debug("handleMessage ${msg.what}")
        when (msg.what) {
            // Only EVENT_TIMEOUT is handled. The room connection is dropped before TIMEOUT is set,
            // and a call already finished by an answer, reject or cancel ignores a late timeout.
            EVENT_TIMEOUT -> {
                if (isCallFinished()) return
                Logger.debug("Outgoing call timeout.")
                isTimedOut = true
                RoomManager.getInstance(context).disconnect()
                callState.value = CallStatus.TIMEOUT
            }
        }
    }
}
