/*
 * Backs an account settings screen by exposing profile fields, loading, error and success state as
 * LiveData, and by driving the repository flows that save them. The fields start from the values
 * stored in AppPreferences, and server results are written back there. Saving runs as a chain:
 * updateAccountInfo sends the display name, then updateAvatar chooses whether to delete, upload or
 * skip the avatar. An upload then calls updateDeviceInfo to refresh the stored avatar URLs.
 * loading is set true at the start of the chain, and whichever step ends the chain clears it.
 */
package app.connectivity

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfoReqBody
import com.zendavel.koimeeter.data.source.remote.models.UpdateDeviceInfo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class AccountSettingViewModel(application: Application, private val prefMgr: AppPreferences, private val repo: Repository):
    AndroidViewModel(application) {

    /**
     * These fields are read from preferences once, when the view model is built; later preference
     * changes do not reach them.
     */
    val deviceName = MutableLiveData(prefMgr.displayName)
    val userName = MutableLiveData(prefMgr.koiCode)
    val avatarUrl = MutableLiveData(prefMgr.avatarGlobalUrl)
    /**
     * The placeholder "--" stays in place unless getAccountInfo finds at least one phone or email.
     */
    val phone = MutableLiveData("--")
    val email = MutableLiveData("--")

    private val errorMessageData = MutableLiveData<String>()
    val errorMessage: LiveData<String> get() = errorMessageData

    private val updateSuccessData = MutableLiveData<Boolean>()
    val updateSuccess: LiveData<Boolean> get() = updateSuccessData

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = loadingData

    //update avatar => update device info
    private fun updateDeviceInfo() {
        viewModelScope.launch {
            repo.searchDevice(prefMgr.koiCode)
                .onStart { }
                .onCompletion { loadingData.value = false }
                .catch { Logger.error(Log.getStackTraceString(it))}
                .collect {
                    when(it.status){
                        Resource.Status.SUCCESS->{
                            it.data?.let { resp->
                                resp.result?.let { result->
                                    if(result.isNotEmpty()) {
                                        // Only the first result and its medium-size URLs are kept,
                                        // for both the global and the cn avatar sets.
                                        prefMgr.avatarGlobalUrl = resp.result[0].avatars.global.medium
                                        prefMgr.avatarCnUrl = resp.result[0].avatars.cn.medium
                                        Logger.info("User Info Updated!")
                                    }
                                }
                            }
                            // Success is reported even when the search returns no results, so the
                            // save still counts as finished.
                            updateSuccessData.value = true
                        }
                        Resource.Status.ERROR->{
                            Logger.error(Log.getStackTraceString(it.error?.throwable))
                        }
                        else -> {}
                    }
                }
        }
    }

    //upload avatar
    private fun uploadAvatar(uri:Uri) {
        viewModelScope.launch {
            repo.uploadAvatar(prefMgr.deviceId, prefMgr.deviceToken, uri)
                .onStart { }
                .catch {
                    loadingData.value = false
                    errorMessageData.value = it.message
                    Logger.error(Log.getStackTraceString(it))
                }
                .collect {
                    when(it.status){
                        Resource.Status.SUCCESS->{
                            Logger.info("User Avatar Updated!")
                            updateDeviceInfo()
                        }
                        Resource.Status.ERROR->{
                            loadingData.value = false
                            it.error?.let { err->
                                errorMessageData.value = err.message
                                Logger.error(Log.getStackTraceString(err.throwable))
                            }

                        }
                        else -> {}
                    }
                }
        }
    }

    //delete avatar
    private fun deleteAvatar() {
        // On success, this step ends the chain itself: it clears both stored URLs and reports
        // success without calling updateDeviceInfo.
        viewModelScope.launch {
            repo.deleteAvatar(prefMgr.deviceId, prefMgr.deviceToken)
                .onStart { }
                .catch {
                    errorMessageData.value = it.message
                    Logger.error(Log.getStackTraceString(it))
                }
                .onCompletion { loadingData.value = false }
                .collect {
                    when(it.status){
                        Resource.Status.SUCCESS ->{
                            Logger.info("User Avatar Deleted!")
                            PreferenceManager.getDefaultSharedPreferences(getApplication()).also { pref ->
                                pref.edit().putString(prefMgr.avatarGlobalUrl, "").apply()
                                prefMgr.avatarGlobalUrl = ""
                                prefMgr.avatarCnUrl = ""
                            }
                            updateSuccessData.value = true
                        }
                        Resource.Status.ERROR ->{
                            errorMessageData.value = it.error?.message
                            Logger.error(Log.getStackTraceString(it.error?.throwable))
                        }
                        else -> {}
                    }
                }
        }
    }

    //get account info
    fun getAccountInfo() {
        // Fills phone and email with the first entry of each list; if a list is empty, that field
        // keeps its previous value.
        viewModelScope.launch {
            repo.getAccountInfo()
                .catch { Logger.error(Log.getStackTraceString(it)) }
                .collect {
                   when(it.status){
                       Resource.Status.SUCCESS->{
                           it.data?.let{ resp->
                               if(resp.result.phones.isNotEmpty())
                                   phone.value = resp.result.phones[0].number
                               if(resp.result.emails.isNotEmpty())
                                   email.value = resp.result.emails[0].email
                           }
                       }
                       Resource.Status.ERROR->{
                           Logger.error(Log.getStackTraceString(it.error?.throwable))
                       }
                       else -> {}
                   }
                }
        }
    }

    //update account info
    fun updateAccountInfo() {
        viewModelScope.launch {
            val info = UpdateDeviceInfo(displayName = deviceName.value!!)
            val body = DeviceInfoReqBody(info = info)
            repo.updateDevice(prefMgr.deviceId, prefMgr.deviceToken, body)
                .onStart {
                    loadingData.value = true
                }
                .catch {
                    loadingData.value = false
                    Logger.error(Log.getStackTraceString(it))
                }
                .collect {
                    when(it.status)
                    {
                        Resource.Status.SUCCESS->{
                            prefMgr.displayName = deviceName.value!!
                            //如果avatar的url有改變，重新上傳.如果與原本的url相同，則不用上傳
                            updateAvatar()
                        }
                        Resource.Status.ERROR->{
                            loadingData.value = false
                            Logger.error(Log.getStackTraceString(it.error?.throwable))
                            errorMessageData.value = it.error?.message
                        }
                        else -> Logger.info("It should not be happened!")
                    }
                }
        }
    }

    fun updateAvatar(){
        // Sets loading only if it is not already true, which it is when this call comes from
        // updateAccountInfo.
        if(loadingData.value == null || loadingData.value == false)
            loadingData.value = true

        // A null avatarUrl means the user removed the avatar. A delete request is sent only if a
        // global URL is still stored; otherwise the third branch applies.
        if(avatarUrl.value == null && prefMgr.avatarGlobalUrl.isNotEmpty()) {
            deleteAvatar()
        }
        else if(avatarUrl.value != null && avatarUrl.value!!.isNotEmpty() && !avatarUrl.value!!.startsWith("http")) {
            val uri = Uri.parse(avatarUrl.value!!)
            uploadAvatar(uri)
        }
        else{
            // This branch covers nothing to change: an empty string, a URL starting with "http",
            // or null with no stored URL. It ends the chain at once and reports success.
            loadingData.value = false
            updateSuccessData.value = true
        }
    }
}
