/*
 * Routes app requests to a remote source and a local source, mostly as one-line pass-throughs: the
 * remote ones are suspend functions and the local ones are plain calls. getBindDevice turns the
 * remote list of bound devices into Contacts, skipping deleted ones. saveHistory first fills in a
 * history's missing code and partner details from a remote device search, then stores it locally.
 * A single shared instance is kept in the companion object until clearInstance drops it.
 */
package app.data

import android.util.Log

import app.feedback.RemoteDataSource

import app.local.dao.LocalDataSource

import logging.Logger

import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfoReqBody

import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion

/**
 * Holds no state beyond its two sources, so every result comes straight from them or from the
 * mapping done here.
 */
class Repository(
    private val remote: RemoteDataSource,
    private val local: LocalDataSource,
) {
    fun updateContacts(contacts: Contacts) = local.updateContacts(contacts)

    suspend fun updateDevice(
        deviceId: String,
        deviceToken: String,
        deviceInfo: DeviceInfoReqBody,
    ) = remote.updateDeviceInfo(deviceId, deviceToken, deviceInfo)

    /**
     * The new name is written to the history store through updateHistoryDisplayName, keyed by
     * koiCode, not to the contacts table.
     */
    fun renameContact(koiCode: String, name: String) = local.updateHistoryDisplayName(koiCode, name)

    suspend fun uploadAvatar(deviceId: String, deviceToken: String, imageUri: Uri) = remote.uploadAvatar(deviceId, deviceToken, imageUri)

    fun saveContact(contacts: Contacts) = local.addContacts(contacts)

    /**
     * Only displayName is passed by name, so any other parameters of remote.bindDevice keep their
     * defaults; bindDeviceByCode below passes a deviceCode and sets bindDeviceByCode to true.
     */
    suspend fun bindDevice(regId: String, displayName: String) =
        remote.bindDevice(regId, displayName = displayName)

    suspend fun deleteAvatar(deviceId: String, deviceToken: String) =
        remote.deleteAvatar(deviceId, deviceToken)

    fun deleteContacts(contacts: Contacts) = local.deleteContacts(contacts)

    fun deleteHistory(history: History) = local.deleteHistory(history)

    suspend fun getAccountInfo() = remote.getAccountInfo()

    fun getLocalContacts(): Flow<List<Contacts>> = local.getAllContacts()

    /**
     * Each Resource emitted by the remote flow is mapped on its own. On success with null data or
     * a null result, the !! throws inside the map, and the error branch likewise requires a
     * non-null error.
     */
    suspend fun getBindDevice() = remote.getBindDevice().map {
        when (it.status) {
            Resource.Status.SUCCESS -> {
                val result = arrayListOf<Contacts>()
                // Devices whose name starts with "deleted_" are skipped
                val info = it.data?.result!!.filterNot { info -> info.deviceName.startsWith("deleted_") }
                for (device in info) {
                    // Both avatar fields take the medium size; the remote deviceCode becomes the
                    // contact's koiCode.
                    val tmpContact = Contacts(
                        koiCode = device.deviceCode,
                        deviceId = device.deviceId,
                        displayName = device.info.displayName,
                        avatarGlobal = device.avatars.global.medium,
                        avatarCn = device.avatars.cn.medium,
                        createdAt = device.createdAt,
                        updatedAt = device.updatedAt,
                        modelName = device.info.modelName,
                        token = device.token
                    )
                    result.add(tmpContact)
                }
                Resource.success(result)
            }
            else -> Resource.error(it.error!!)
        }
    }

    suspend fun getDeviceNetwork(deviceId: String) = remote.getDeviceNetwork(deviceId)

    fun getLocalHistory(): Flow<List<History>> = local.getAllHistory()

    suspend fun getNotifications(accessToken: String, deviceId: String, count: Int) =
        remote.getNotification(accessToken, deviceId, count)

    fun checkKoiCode(koiCode: String) = local.isExistsInContacts(koiCode)

    fun getContactsByDevice(deviceId: String) = local.getContactsByDeviceId(deviceId)

    fun getContactsByKoiCode(koiCode: String) = local.getContactsByKoiCode(koiCode)

    fun getPartnerName(koiCode: String) = local.queryContactsCustomizeName(koiCode)

    suspend fun bindDeviceByCode(regId: String, deviceCode: String, displayName: String) = remote.bindDevice(regId, deviceCode, displayName, bindDeviceByCode = true)

    suspend fun fetchAccessToken(codeVerifier: String, code: String, redirectUri: String) = remote.requestToken(codeVerifier, code, redirectUri)

    /**
     * A search runs only when koiCode or partnerName is empty, using history.partner as the
     * deviceId; otherwise the history is saved directly. Each local.saveHistory flow is drained
     * with an empty collect so the write actually runs, and flowOn moves all of this onto
     * Dispatchers.IO.
     */
    suspend fun saveHistory(history: History): Flow<Unit> = flow<Unit> {
        if (history.koiCode.isEmpty() || history.partnerName.isEmpty()) {
            // A failure thrown by the search is logged and swallowed. The history is then stored
            // with whatever fields it already had.
            searchDevice(deviceId = history.partner).catch {
                Logger.log(Log.getStackTraceString(it))
                local.saveHistory(history).collect {}
            }.onCompletion {
            }.collect {
                // Statuses other than SUCCESS and ERROR are ignored, so nothing is saved until a
                // final result arrives.
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        // If a successful result carries null data, the let body is skipped and
                        // the history is not saved on this path.
                        it.data?.let { response ->
                            if (response.result.isNotEmpty()) {
                                // Only the first match is used, and the passed-in History object
                                // is changed in place before it is stored. For example, a result
                                // of two devices fills the fields from the first one only.
                                history.koiCode = response.result[0].deviceCode
                                history.partnerName = response.result[0].info.displayName
                                history.deviceType = response.result[0].info.deviceType
                                history.avatarGlobal = response.result[0].avatars.global.medium
                                history.avatarCn = response.result[0].avatars.cn.medium
                                local.saveHistory(history).collect {}
                            } else { local.saveHistory(history).collect {} }
                        }
                    }
                    // The history is stored with its original fields first, and the error's
                    // throwable is logged afterward.
                    Resource.Status.ERROR -> {
                        local.saveHistory(history).collect {}
                        Logger.logError(it.error?.throwable)
                    }
                    else -> {}
                }
            }
        } else { local.saveHistory(history).collect {} }
    }.flowOn(Dispatchers.IO)

    suspend fun searchDevice(deviceCode: String? = null, deviceId: String? = null, deviceType: String? = null) =
        remote.searchDeviceInfo(deviceCode, deviceId, deviceType)

    suspend fun sendNotification(deviceId: String) = remote.sendNotification(deviceId)

    suspend fun signOut(accessToken: String) = remote.signOut(accessToken)

    suspend fun unbindDevice(deviceId: String, deviceToken: String) =
        remote.unbindDevice(deviceId, deviceToken)

    companion object {
        private var instance: Repository? = null

        // The sources from the first call are kept; later calls return that same instance and
        // ignore their arguments until clearInstance runs.
        fun getOrCreate(remote: RemoteDataSource, local: LocalDataSource): Repository = instance ?: Repository(remote, local).also { instance = it }

        // After this, the next getOrCreate call builds a new Repository from the sources passed to
        // it.
        fun clearInstance() {
            instance = null
        }
    }
}
