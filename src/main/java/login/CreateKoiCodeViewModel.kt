/*
 * Drives device registration from a display name and an optional avatar. requestFcmToken fetches a
 * Firebase Messaging token, onFcmTokenComplete passes it to bindDevice, bindDevice stores the
 * returned device identifiers in AppPreferences and, when an avatar is set, hands off to
 * uploadAvatar, which then searches the device to cache its avatar URLs. The outcome reaches
 * observers through bound, loading and errorMessage. getAccountInfo runs on its own and only
 * prefills displayName.
 */
package login

import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import logging.Logger
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class CreateKoiCodeViewModel(
    private val prefMgr: AppPreferences,
    private val repo: Repository
) : ViewModel() {

    /**
     * Both are publicly writable; displayName is read when requestFcmToken is called and avatarUri
     * only later, when the token callback fires.
     */
    val displayName = MutableLiveData<String>()
    val avatarUri = MutableLiveData<Uri>()

    /**
     * Set true once binding completes, with or without an avatar, and false on a bind or upload
     * error; it stays unset when a flow throws in bindDevice or the token request fails.
     */
    private val mutableBound = MutableLiveData<Boolean>()
    val bound: LiveData<Boolean>
        get() = mutableBound

    private val mutableErrorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = mutableErrorMessage

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = mutableLoading

    /**
     * Loading is switched on at start and off on completion; failures are only logged and never
     * reach errorMessage.
     */
    fun getAccountInfo() {
        viewModelScope.launch {
            repo.getAccountInfo()
                .onStart { mutableLoading.value = true }
                .catch { Logger.e(Log.getStackTraceString(it)) }
                .onCompletion { mutableLoading.value = false }
                .collectLatest {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            it.data?.apply {
                                displayName.value = result.displayName
                            }
                        }
                        Resource.Status.ERROR -> {
                            Logger.e(Log.getStackTraceString(it.error?.throwable))
                        }
                        else -> {
                        }
                    }
                }
        }
    }

    /**
     * Called only from onFcmTokenComplete with a non-empty name.
     */
    private fun bindDevice(token: String, name: String, uri: Uri?) {
        viewModelScope.launch {
            repo.bindDevice(
                token,
                name
            )
                .onStart { mutableLoading.value = true }
                .catch {
                    // An exception here only clears loading, so bound and errorMessage do not
                    // change.
                    mutableLoading.value = false
                }
                .collectLatest {
                    // Loading is cleared on every emission, including a success that goes on to
                    // upload an avatar.
                    mutableLoading.value = false
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            it.data?.apply {
                                prefMgr.deviceId = bindInfo.deviceId
                                prefMgr.koiCode = bindInfo.deviceCode
                                prefMgr.deviceToken = bindInfo.deviceToken
                                prefMgr.displayName = name

                                // Derived from the device code, so a code of "ABC" yields
                                // "koitalk.android-ABC".
                                prefMgr.opaqueId = "koitalk.android-${bindInfo.deviceCode}"

                                // Without an avatar the flow ends here; otherwise bound is set by
                                // uploadAvatar, whose onStart turns loading back on.
                                if (uri == null) {
                                    mutableBound.value = true
                                } else {
                                    uploadAvatar(bindInfo.deviceId, bindInfo.deviceToken, uri)
                                }
                            }
                        }
                        Resource.Status.ERROR -> {
                            it.error?.apply {
                                // postValue dispatches later, so observers may see bound false
                                // before the message arrives.
                                mutableErrorMessage.postValue(message)
                            }
                            mutableBound.value = false
                        }
                        else -> {

                        }
                    }
                }
        }
    }

    /**
     * Runs only after a successful bind, with the identifiers just stored in preferences.
     */
    private fun uploadAvatar(deviceId: String, deviceToken: String, uri: Uri) {
        viewModelScope.launch {
            repo.uploadAvatar(
                deviceId,
                deviceToken,
                uri
            )
                .onStart { mutableLoading.value = true }
                .catch {
                    // Unlike bindDevice, a thrown error here also reports its message and sets
                    // bound false.
                    Logger.e(Log.getStackTraceString(it))
                    mutableErrorMessage.postValue(it.message)
                    mutableLoading.value = false
                    mutableBound.value = false
                }
                .collectLatest {
                    when (it.status) {
                        // The search result only refreshes cached avatar URLs, so its failure is
                        // not treated as a bind failure.
                        Resource.Status.SUCCESS -> {
                            // Other search parameters keep the repository's defaults
                            repo.searchDevice(deviceId = deviceId)
                                .catch {
                                    // A search failure still sets bound true because the device is
                                    // already bound and the avatar uploaded.
                                    mutableLoading.value = false
                                    mutableBound.value = true
                                }
                                .collectLatest {
                                    it.data?.apply {
                                        // Only the first match is used; an empty or missing result
                                        // leaves previously stored URLs unchanged.
                                        if (result.isNotEmpty()) {
                                            prefMgr.avatarGlobalUrl =
                                                result[0].avatars.global.medium
                                            prefMgr.avatarCnUrl =
                                                result[0].avatars.cn.medium
                                        }
                                    }
                                    mutableLoading.value = false
                                    mutableBound.value = true
                                }
                        }
                        Resource.Status.ERROR -> {
                            it.error?.apply {
                                mutableErrorMessage.postValue(message)
                            }
                            mutableLoading.value = false
                            mutableBound.value = false
                        }
                        else -> {
                        }
                    }
                }
        }
    }

    /**
     * Entry point for the whole registration chain.
     */
    fun requestFcmToken() {
        val displayName = displayName.value
        // A null or empty name returns silently, with no loading or error signal.
        if (displayName != null && displayName.isNotEmpty()) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task -> onFcmTokenComplete(displayName, task) }
        }
    }

    /**
     * Called on completion of the token task.
     */
    private fun onFcmTokenComplete(name: String, task: Task<String>) {
        if (!task.isSuccessful) {
            // Failure is only logged; bound and errorMessage stay untouched.
            Logger.e("Get FCM token failed!")
        } else {
            Logger.d("FCM token received")
            val token = task.result
            // avatarUri is read now, so a value changed after requestFcmToken is the one uploaded.
            bindDevice(token, name, avatarUri.value)
        }
    }
}
