package app.feedback

import android.net.Uri
import app.contacts.AppPreferences
import app.data.Resource
import com.squareup.moshi.Moshi
import com.zendavel.koimeeter.data.source.ApiError
import com.zendavel.koimeeter.data.source.remote.ApiService
import com.zendavel.koimeeter.data.source.remote.AuthApiService
import com.zendavel.koimeeter.data.source.remote.models.BindDeviceReqBody
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfo
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfoReqBody
import com.zendavel.koimeeter.data.source.remote.models.NotificationReqBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import java.io.File
import java.io.IOException

/**
 * The app's servers for the Repository: each call runs once on the IO dispatcher and emits one
 * Resource, SUCCESS with the parsed answer or ERROR with the server's {code, message} (or the
 * network failure) as ApiError. Account calls carry the stored access token, device calls the
 * device token they are given, both as "Authorization: Bearer <token>".
 */
class RemoteDataSource(
    private val apiService: ApiService,
    private val authApiService: AuthApiService,
    private val appPreferences: AppPreferences,
) {
    init {
        preferences = appPreferences
    }

    /**
     * PKCE authorization-code exchange; the tokens it brings are stored in AppPreferences.
     */
    fun requestToken(codeVerifier: String, code: String, redirectUri: String) = call {
        authApiService.requestToken("authorization_code", ClientSettings.clientId, ClientSettings.clientSecret,
            codeVerifier, code, redirectUri).also {
            appPreferences.accessToken = it.accessToken
            appPreferences.refreshToken = it.refreshToken
        }
    }

    fun getAccountInfo() = call { authApiService.getAccountInfo(appPreferences.accessToken) }

    fun signOut(accessToken: String) = call { authApiService.signOut(accessToken) }

    /**
     * The account's KoiCodes of this app.
     */
    fun getBindDevice() = call { apiService.getBindDevice(headers(appPreferences.accessToken), DEVICE_TYPE) }

    /**
     * A null argument is sent empty, which the server reads as no filter.
     */
    fun searchDeviceInfo(deviceCode: String?, deviceId: String?, deviceType: String?) = call {
        apiService.searchDeviceInfo(headers(appPreferences.accessToken), deviceCode ?: "", deviceId ?: "", deviceType ?: "")
    }

    /**
     * A new KoiCode, or with bindDeviceByCode the account's existing deviceCode bound to this phone;
     * regId is the FCM token.
     */
    fun bindDevice(regId: String, deviceCode: String? = null, displayName: String, bindDeviceByCode: Boolean = false) = call {
        apiService.bindDeviceCode(headers(appPreferences.accessToken), BindDeviceReqBody(
            rebindByDeviceCode = bindDeviceByCode,
            deviceCode = deviceCode,
            info = DeviceInfo(deviceType = DEVICE_TYPE, displayName = displayName, regId = regId)))
    }

    fun updateDeviceInfo(deviceId: String, deviceToken: String, deviceInfo: DeviceInfoReqBody) = call {
        apiService.updateDeviceInfo(headers(deviceToken), deviceInfo, deviceId)
    }

    fun unbindDevice(deviceId: String, deviceToken: String) = call {
        apiService.unbindDevice(headers(deviceToken), deviceId)
    }

    /**
     * Sends the cropper's JPEG file behind the file Uri imageUri as the part "image".
     */
    fun uploadAvatar(deviceId: String, deviceToken: String, imageUri: Uri) = call {
        val file = File(imageUri.path!!)
        val image = MultipartBody.Part.createFormData("image", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        apiService.uploadAvatar(headers(deviceToken), deviceId, image)
    }

    fun deleteAvatar(deviceId: String, deviceToken: String) = call {
        apiService.deleteAvatar(headers(deviceToken), deviceId)
    }

    fun getDeviceNetwork(deviceId: String) = call {
        apiService.getDeviceNetwork(headers(appPreferences.accessToken), deviceId)
    }

    fun getNotification(accessToken: String, deviceId: String, count: Int) = call {
        apiService.getNotification(accessToken, deviceId, count)
    }

    /**
     * The connectivity test's push to this device: MyMessagingService knows it by pair_id (the
     * target), title "call" and message "noti_test".
     */
    fun sendNotification(deviceId: String) = call {
        apiService.sendNotification(headers(appPreferences.accessToken),
            NotificationReqBody(to = listOf(deviceId), message = "noti_test", title = "call"))
    }

    companion object {
        const val AUTHORIZATION = "Authorization"
        const val DEVICE_TYPE = "KOIMEETER_ANDROID"

        fun bearer(token: String) = "Bearer $token"

        fun headers(token: String) = mapOf(AUTHORIZATION to bearer(token))

        /**
         * The tokens of the latest RemoteDataSource, for TokenRefreshInterceptor.
         */
        @Volatile
        var preferences: AppPreferences? = null
            private set

        private val errorAdapter by lazy { Moshi.Builder().build().adapter(ApiError::class.java) }

        /**
         * One Resource from one call; HTTP errors and network failures become ERROR, anything
         * else (such as a body that does not parse) ends the flow with the exception.
         */
        fun <T> call(request: suspend () -> T): Flow<Resource<T>> = flow {
            val result = try {
                Resource.success(request())
            } catch (e: HttpException) {
                Resource.error(errorOf(e))
            } catch (e: IOException) {
                Resource.error(ApiError(message = e.message ?: "", throwable = e))
            }
            emit(result)
        }.flowOn(Dispatchers.IO)

        private fun errorOf(e: HttpException): ApiError {
            val body = e.response()?.errorBody()?.string()
            val error = try {
                body?.let { errorAdapter.fromJson(it) }
            } catch (_: Exception) {
                null
            } ?: ApiError(e.code(), e.message())
            return error.also { it.throwable = e }
        }
    }
}
