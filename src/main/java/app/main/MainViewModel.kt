/*
 * Keeps the device's push token registered with the backend, reports whether a device is
 * reachable, and refreshes stored contacts from remote search. Each operation collects a
 * repository flow of Resource values and branches on its status. Only failures of the token update
 * reach the public error LiveData. The other two operations only log failures: the reachability
 * check treats them as online, and contact refresh skips them.
 */
package app.main

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.zendavel.koimeeter.data.source.ApiError
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfoReqBody
import com.zendavel.koimeeter.data.source.remote.models.UpdateDeviceInfo
import com.zendavel.koimeeter.data.source.remote.models.toContacts

import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource

import common.Event

import logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

class MainViewModel(private val prefMgr: AppPreferences,
                    private val repo: Repository) : ViewModel() {

    /**
     * Read-only view of errorData, so observers cannot post errors themselves.
     */
    val error: LiveData<ApiError> get() = errorData
    private val errorData = MutableLiveData<ApiError>()

    // FCM
    // Lấy device token
    fun checkInToCloud() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(::onFcmTokenTask)
    }

    /**
     * If the token task fails, the method logs and returns without contacting the backend.
     */
    private fun onFcmTokenTask(task: Task<String>) {
        // Check if get FCM token fail
        if (!task.isSuccessful) {
            Logger.error("Get FCM token failed!")
            return
        }

        Logger.info("FCM Token = ${task.result}")
        // Runs in viewModelScope, so the update is cancelled when the ViewModel is cleared. The
        // device id and token are read from preferences at that moment.
        viewModelScope.launch {
            val did = prefMgr.deviceId
            val token = prefMgr.deviceToken
            val body = DeviceInfoReqBody(info = UpdateDeviceInfo(deviceType = "KOIMEETER_ANDROID", regId = task.result))
            repo.updateDevice(did, token, body)
                .catch {
                    Logger.error(Log.getStackTraceString(it))
                }.collect {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            Logger.info("Update FCM token success!")
                        }
                        Resource.Status.ERROR -> {
                            Logger.error(Log.getStackTraceString(it.error?.throwable))
                            // Setting value needs the main thread. viewModelScope.launch without a
                            // dispatcher runs on the main dispatcher.
                            errorData.value = it.error!!
                        }
                        else -> Logger.info("It should not be happened!")
                    }
                }
        }

    }

    /**
     * Emits false only for a successful response with no resource of type "tunnel". For example,
     * resources [{type:"tunnel"}] gives true, while empty or null resources give false. Errors,
     * loading and exceptions all give true.
     */
    fun checkKoiBoxOnline(deviceId: String): LiveData<Event<Boolean>> = liveData(Dispatchers.IO) {
        repo.getDeviceNetwork(deviceId)
            .catch {
                Logger.logError(it)
                // Emitting from catch lets observers still receive a value when the flow throws.
                emit(Event(true))
            }.collect {
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        if (it.data?.result?.resources?.find { it?.type == "tunnel" } == null) emit(Event(false))
                        else emit(Event(true))
                    }
                    Resource.Status.ERROR, Resource.Status.LOADING -> emit(Event(true))
                }
            }

    }

    fun refreshContacts() {
        viewModelScope.launch(Dispatchers.IO) {
            // The refresh starts 5 seconds after launch.
            delay(5000)
            // first() takes a single snapshot of the local contacts. Later changes to them do not
            // restart this loop.
            repo.getLocalContacts().first()
                .forEach { contacts ->
                    repo.searchDevice(contacts.koiCode)
                        .catch {
                            Logger.logError(it)
                        }.collect {
                            when (it.status) {
                                Resource.Status.SUCCESS -> {
                                    // Only the first search result is used. A null or empty result
                                    // skips the contact.
                                    if (it.data?.result?.isEmpty() == false) {
                                        it.data.result.get(0).toContacts().let { newRemoteContacts ->
                                            repo.getPartnerName(newRemoteContacts.koiCode).collect {
                                                // Each name emitted by getPartnerName overwrites
                                                // customizeName and triggers its own updateContacts
                                                // call.
                                                newRemoteContacts.customizeName = it
                                                repo.updateContacts(newRemoteContacts).collect {
                                                    Logger.info("${contacts.displayName} : ${contacts.koiCode} updated = $it")
                                                }
                                            }
                                        }
                                    }

                                }
                                Resource.Status.ERROR -> {
                                    // Search errors are only logged, and the loop continues with
                                    // the next contact.
                                    Logger.error(it.error?.message.toString())
                                }
                                else -> {}
                            }
                        }
                }
        }
    }
}
