/*
 * Declares the feedback calls. They fetch product models, a key, and country and time-zone lists,
 * then create a support case, add an attachment record and upload a file to it. Apart from
 * getModelList, each call sends its token in the Authorization header. Factory.create takes the
 * base URL from the caller and otherwise builds the same 30-second, Moshi-backed client as the
 * device API, without token refresh.
 */
package com.zendavel.koimeeter.data.source.remote

import app.feedback.MoshiAdapters
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.AttachmentReqBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.AttachmentResponse
import com.zendavel.koimeeter.data.source.remote.models.feedback.CreateCaseReqBody
import com.zendavel.koimeeter.data.source.remote.models.feedback.CreateCaseResponse
import com.zendavel.koimeeter.data.source.remote.models.feedback.ProductInfoResponse
import com.zendavel.koimeeter.data.source.remote.models.feedback.QcpDataObject
import com.zendavel.koimeeter.data.source.remote.models.feedback.UploadFileResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface FeedbackApiService {
    /**
     * The fixed family query written into the path stays in the URL, and Retrofit appends token
     * after it.
     */
    @GET("_api/akeneo/sfproduct_pf.php?family=NAS")
    @Headers("Content-Type: application/json")
    suspend fun getModelList(@Query("token") token: String): ProductInfoResponse

    /**
     * Returns the raw body unparsed, so the caller must read and close it to release the
     * connection.
     */
    @GET("_key/akeneo.php")
    @Headers("Content-Type: application/json")
    suspend fun getAidKey(@Header("Authorization") accessToken: String): ResponseBody

    /**
     * A leading slash resolves from the host root and drops any path in the base URL. The case
     * calls below have no leading slash, so they resolve beneath that path.
     */
    @GET("/salesforce/v1/picklist?picklist=Country")
    @Headers("Content-Type: application/json")
    suspend fun getCountryList(@Header("Authorization") accessToken: String,
                               @Query("lang") lang:String): List<QcpDataObject>

    @GET("/salesforce/v1/picklist?picklist=Case%20Timezone")
    @Headers("Content-Type: application/json")
    suspend fun getTimeZoneList(@Header("Authorization") accessToken: String,
                                @Query("lang") lang:String): List<QcpDataObject>

    @Headers("Content-Type: application/json")
    @POST("salesforce/v1/cases")
    suspend fun feedBackCreateCase(@Header("Authorization") accessToken:String,
                                   @Body createCaseReqBody: CreateCaseReqBody): CreateCaseResponse

    @Headers("Content-Type: application/json")
    @POST("salesforce/v1/cases/attachment")
    suspend fun feedBackAttachment(@Header("Authorization") accessToken:String,
                                   @Body attachmentReqBody: AttachmentReqBody): AttachmentResponse

    /**
     * caseId and replyRecordId are sent as named form fields with plain bodies. The file part
     * brings its own name and content type.
     */
    @Multipart
    @POST("api/v1/casefile/upload")
    suspend fun uploadAttachedFile(@Header("Authorization") accessToken:String,
                                   @Part("caseId") caseId: RequestBody,
                                   @Part("replyRecordId") replyRecordId: RequestBody,
                                   @Part file: MultipartBody.Part): UploadFileResponse

    companion object Factory{
        /**
         * Retrofit rejects a base URL whose path doesn't end in '/', so whatever ServerUrl.of
         * returns for baseUrl must end that way.
         */
        fun create(baseUrl: String): FeedbackApiService {
            val logger = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logger)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            val retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.of(baseUrl))
                .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder()
                    .add(MoshiAdapters.factory)
                    .add(KotlinJsonAdapterFactory())
                    .build()))
                .client(httpClient.build())
                .build()

            // Each create call builds its own OkHttpClient, and so its own connection pool.
            return retrofit.create(FeedbackApiService::class.java)
        }
    }
}
