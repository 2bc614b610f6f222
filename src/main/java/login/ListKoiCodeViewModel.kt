/*
 * Binds a device by code through the repository, saves the returned binding details to
 * preferences, and then looks up avatars, reporting progress, errors and completion through
 * LiveData. bindDevice collects the bind flow in viewModelScope. On success it stores the binding
 * and then collects the search flow inside the same collect. bindEvent goes true when the flow
 * starts and false when it ends, and loading is set true after the avatar step or false on a bind
 * error. The contact and ready fields are set only by the submit and mark calls.
 */
package login

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import common.Event
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.remote.models.Response
import logging.Logger
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ListKoiCodeViewModel(
    private val prefMgr: AppPreferences,
    private val repo: Repository
) : ViewModel() {

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _error = MutableLiveData<Event<String>>()
    val error: LiveData<Event<String>>
        get() = _error

    private val _bindEvent = MutableLiveData<Event<Boolean>>()
    val bindEvent: LiveData<Event<Boolean>>
        get() = _bindEvent

    private val _showDialog = MutableLiveData(false)
    val showDialog: MutableLiveData<Boolean>
        get() = _showDialog

    private val _submitted = MutableLiveData(false)
    val submitted: MutableLiveData<Boolean>
        get() = _submitted

    private val _contacts = MutableLiveData<Event<Contacts>>()
    val contacts: MutableLiveData<Event<Contacts>>
        get() = _contacts

    private val _ready = MutableLiveData<Boolean>(false)
    val ready: MutableLiveData<Boolean>
        get() = _ready

    /**
     * Binds the device with the given code, stores the returned binding
     * and then fetches the device avatars.
     */
    fun bindDevice(regId: String, deviceCode: String, displayName: String) {
        viewModelScope.launch {
            repo.bindDeviceByCode(regId, deviceCode, displayName)
                .onStart {
                    // onStart runs before the repository flow emits anything, so bindEvent reads
                    // true for the whole time the bind is in progress.
                    _bindEvent.value = Event(true)
                }
                .catch {
                    // When the exception has no message, its toString text is posted instead, so
                    // the error event never carries null.
                    _error.postValue(Event(it.message ?: it.toString()))
                    _bindEvent.value = Event(false)
                    _loading.value = false
                }
                .collect {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            // A success that carries no data ends this emission with bindEvent
                            // false. Nothing is stored and loading is left unchanged.
                            if (it.data == null) {
                                _bindEvent.value = Event(false)
                                return@collect
                            }
                            // The binding is saved before the avatar lookup, so a later search
                            // failure does not undo it.
                            prefMgr.deviceId = it.data.bindInfo.deviceId
                            prefMgr.koiCode = it.data.bindInfo.deviceCode
                            prefMgr.deviceToken = it.data.bindInfo.deviceToken
                            prefMgr.displayName = displayName
                            // This joins a fixed prefix, "-" and the returned code; for example,
                            // code ABC123 gives koitalk.android-ABC123.
                            prefMgr.opaqueId = "koitalk.android"+"-"+it.data.bindInfo.deviceCode

                            // The search uses the deviceCode argument rather than the returned
                            // code. The nested collect suspends the outer collect until the search
                            // finishes.
                            repo.searchDevice(deviceCode)
                                .catch {
                                    // bind only.
                                    _bindEvent.value = Event(false)
                                    // A failed search still sets loading true and bindEvent false,
                                    // exactly as a successful search does.
                                    _loading.value = true
                                }.collect { response ->
                                    if(response.data != null && response.data.result.isNotEmpty()){
                                        //avatar
                                        prefMgr.avatarGlobalUrl = response.data.result[0].avatars.global.medium
                                        // Only the first result's medium avatars are stored. An
                                        // empty result leaves any earlier avatar URLs in place.
                                        prefMgr.avatarCnUrl = response.data.result[0].avatars.cn.medium
                                    }

                                    _bindEvent.value = Event(false)
                                    _loading.value = true
                                }
                        }
                        Resource.Status.ERROR -> {
                            it.error?.let {
                                // The error is posted only when one is present, but bindEvent and
                                // loading are reset either way.
                                _error.postValue(Event(it.message))
                            }
                            _bindEvent.value = Event(false)
                            _loading.value = false
                        }
                        else -> {}
                    }
                }
        }
    }

    fun markReady() {
        // This sets ready without touching contacts.
        _ready.value = true
    }

    fun submitContacts(contacts: Contacts) {
        // Contacts are set before ready, so an observer reacting to ready can already read the new
        // contacts value.
        _contacts.value = Event(contacts)
        _ready.value = true
    }

    /**
     * Each call returns a new LiveData that runs the unbind when observed; a failure is logged
     * and ends the stream without emitting an error.
     */
    fun unbindDevice(deviceId: String, deviceToken: String) = liveData {
        repo.unbindDevice(deviceId, deviceToken)
            .catch { Logger.log(Log.getStackTraceString(it)) }
            .collect {
                // Each Resource is forwarded unchanged, so observers see every status the
                // repository emits.
                emit(it)
            }
    }
}
