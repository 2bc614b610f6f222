/*
 * Declares a Retrofit API with one suspending call that fetches TURN server credentials for a
 * given API key, plus a factory that builds the client for it. The factory sets up OkHttp with a
 * logging interceptor, a TokenRefreshInterceptor and 30-second timeouts, then a Moshi converter
 * that turns the body into TurnServerResponse.
 */
package com.zendavel.koimeeter.videocall.sfu.data.source.remote

import com.zendavel.koimeeter.videocall.sfu.data.source.remote.models.TurnServerResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor
import app.feedback.MoshiAdapters
import app.feedback.TokenRefreshInterceptor
import com.zendavel.koimeeter.data.source.remote.ServerUrl
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface TurnService {
    /**
     * The call returns a raw Response, so a non-2xx status comes back as an unsuccessful Response
     * rather than an exception, and the body may be null.
     */
    @GET("janus/turn")
    suspend fun getTurnServer(@Query("api") apiKey: String): Response<TurnServerResponse>

    companion object Factory {

        fun createService(): TurnService {
            val logging = HttpLoggingInterceptor()
            // With Level NONE the interceptor logs nothing.
            logging.setLevel(HttpLoggingInterceptor.Level.NONE)
            val httpClient = OkHttpClient.Builder()
                .addNetworkInterceptor(logging)
                .addInterceptor(TokenRefreshInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            val retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.of("https://turn-api.example/restful/v2/"))
                .addConverterFactory(
                    MoshiConverterFactory.create(
                        Moshi.Builder()
                            .add(MoshiAdapters)
                            .add(KotlinJsonAdapterFactory())
                            .build()
                    )
                )
                .client(httpClient.build())
                .build()

            // Each call builds a new OkHttpClient, so separately created services do not share a
            // connection pool.
            return retrofit.create(TurnService::class.java)
        }
    }
}
