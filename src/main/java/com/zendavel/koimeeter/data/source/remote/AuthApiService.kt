/*
 * Declares the OAuth calls and builds their client; the calls exchange an authorization code,
 * refresh a token, sign out and read the account. Both token calls post form-encoded fields to the
 * same token endpoint, told apart by grant_type and the fields sent. Its client has only the
 * logging interceptor, so unlike the device API a 401 here is not retried through a token refresh.
 */
package com.zendavel.koimeeter.data.source.remote

import app.feedback.MoshiAdapters
import com.zendavel.koimeeter.data.source.remote.models.AccountInfoResponse
import com.zendavel.koimeeter.data.source.remote.models.RefreshTokenResponse
import com.zendavel.koimeeter.data.source.remote.models.Response
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthApiService {
    /**
     * code_verifier is the proof for the code exchange. The server checks it against the challenge
     * sent when the code was issued, so it must be the verifier from that same sign-in attempt.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun requestToken(@Field("grant_type") grantType: String,
                             @Field("client_id") clientId: String,
                             @Field("client_secret") clientSecret: String,
                             @Field("code_verifier") codeVerifier: String,
                             @Field("code") code: String,
                             @Field("redirect_uri") redirectUri: String
    ): RefreshTokenResponse

    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun refreshToken(@Field("grant_type") grantType: String,
                             @Field("client_id") clientId: String,
                             @Field("client_secret") clientSecret: String,
                             @Field("refresh_token") refreshToken: String
    ): RefreshTokenResponse

    @FormUrlEncoded
    @POST("oauth/signout")
    suspend fun signOut(@Field("access_token") accessToken: String): Response

    /**
     * This relative path resolves beneath BASE_URL, and the token goes in the query string rather
     * than in a header.
     */
    @GET("v1.2/me")
    suspend fun getAccountInfo(@Query("access_token") accessToken: String): AccountInfoResponse

    companion object Factory{
        const val BASE_URL = "https://auth.api.vendor.example/"

        fun create(): AuthApiService {

            val logger = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logger)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            // The Moshi setup matches the device API's, so model types shared with it parse the
            // same way in both clients.
            val retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.of(BASE_URL))
                .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder()
                    .add(MoshiAdapters.factory)
                    .add(KotlinJsonAdapterFactory())
                    .build()))
                .client(httpClient.build())
                .build()

            return retrofit.create(AuthApiService::class.java)
        }
    }
}
