/*
 * Declares the Retrofit calls for the device endpoints and builds the client that runs them. These
 * cover reading, searching, binding, updating and unbinding a device, its avatar and network data,
 * and device messages. Most calls take their auth headers per call through a header map, while
 * getNotification passes the user token as a query parameter instead. Factory.create puts a
 * logging interceptor and then the token refresh interceptor into a client with 30-second
 * timeouts, and adds a Moshi converter that parses each JSON response into the model types. Each
 * create call builds a new client and Retrofit instance.
 */
package com.zendavel.koimeeter.data.source.remote

import app.feedback.MoshiAdapters
import app.feedback.TokenRefreshInterceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import com.zendavel.koimeeter.data.source.remote.models.BindDeviceReqBody
import com.zendavel.koimeeter.data.source.remote.models.DeviceBindResponse
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfoReqBody
import com.zendavel.koimeeter.data.source.remote.models.DeviceInfoResponse
import com.zendavel.koimeeter.data.source.remote.models.DeviceNetworkResponse
import com.zendavel.koimeeter.data.source.remote.models.DeviceUpdateResponse
import com.zendavel.koimeeter.data.source.remote.models.NotificationReqBody
import com.zendavel.koimeeter.data.source.remote.models.NotificationResponse
import com.zendavel.koimeeter.data.source.remote.models.Response
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResponse
import com.zendavel.koimeeter.data.source.remote.models.SendNotificationResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Paths without a leading slash resolve beneath the base URL's path rather than from the host
     * root.
     */
    @GET("device")
    suspend fun getBindDevice(@HeaderMap headers: Map<String, String>,
                              @Query("device_type") deviceType: String
    ): DeviceInfoResponse

    /**
     * Retrofit URL-encodes deviceId into the path, so a slash in an id becomes %2F instead of
     * starting a new path segment.
     */
    @PUT("device/{deviceId}")
    suspend fun updateDeviceInfo(@HeaderMap headers: Map<String, String>,
                                 @Body info: DeviceInfoReqBody,
                                 @Path("deviceId") deviceId: String
    ): DeviceUpdateResponse

    @GET("device/search")
    suspend fun searchDeviceInfo(@HeaderMap headers: Map<String, String>,
                                 @Query("device_code") deviceCode: String,
                                 @Query("device_id") deviceId: String,
                                 @Query("device_type") deviceType: String
    ): SearchDeviceResponse

    @POST("device")
    suspend fun bindDeviceCode(@HeaderMap headers: Map<String, String>,
                               @Body body: BindDeviceReqBody): DeviceBindResponse

    @DELETE("device/{deviceId}")
    suspend fun unbindDevice(@HeaderMap headers: Map<String, String>,
                             @Path("deviceId") deviceId: String): Response

    @Multipart
    @POST("device/{deviceId}/avatar")
    suspend fun uploadAvatar(@HeaderMap headers: Map<String, String>,
                             @Path("deviceId") deviceId: String,
                             @Part image: MultipartBody.Part): Response

    @DELETE("device/{deviceId}/avatar")
    suspend fun deleteAvatar(@HeaderMap headers: Map<String, String>,
                             @Path("deviceId") deviceId: String): Response

    @POST("messaging/device_message")
    suspend fun sendNotification(@HeaderMap headers: Map<String, String>,
                             @Body body: NotificationReqBody): SendNotificationResponse

    @GET("device/{deviceId}/network")
    suspend fun getDeviceNetwork(@HeaderMap headers: Map<String, String>,
                                 @Path("deviceId") deviceId: String): DeviceNetworkResponse

    /**
     * Retrofit leaves out any query parameter whose value is null. A call setting only the first
     * three sends access_token, device_id and limit, and nothing for data.event, since or until.
     */
    @GET("messaging/device_message")
    suspend fun getNotification(
        @Query("access_token") userAccessToken: String,
        @Query("device_id") deviceId: String,
        @Query("limit") count: Int,
        @Query("data.event") event: String? = null,
        @Query("since") sinceMsgId: String? = null,
        @Query("until") untilMsgId: String? = null
    ): NotificationResponse


    companion object Factory{
        fun create(): ApiService {
            // Level NONE keeps the interceptor in the chain but logs nothing; raising it to BODY
            // would print every header and body.
            val logger = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }
            val tokenRefreshInterceptor = TokenRefreshInterceptor()
            // The token refresh interceptor is an application interceptor: on a 401 it sends the
            // request a second time, which OkHttp allows only there, not in a network interceptor.
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logger)
                .addInterceptor(tokenRefreshInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            // Moshi consults factories in the order they were added, so adapters from
            // MoshiAdapters.factory win over the reflective KotlinJsonAdapterFactory, which comes
            // last as the fallback for plain Kotlin classes.
            val retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.of("https://core2.api.vendor.example/v1.2/"))
                .addConverterFactory(MoshiConverterFactory.create(
                    Moshi.Builder()
                        .add(MoshiAdapters.factory)
                        .add(KotlinJsonAdapterFactory())
                        .build()))
                .client(httpClient.build())
                .build()

            // Retrofit backs the interface with a proxy. A suspend call that returns a body type
            // throws on a non-2xx status, a network failure or a parse failure.
            return retrofit.create(ApiService::class.java)
        }
    }
}
