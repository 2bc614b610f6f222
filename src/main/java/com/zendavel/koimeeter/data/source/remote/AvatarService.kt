/*
 * Checks whether a remote image has changed by sending a HEAD request with If-None-Match and
 * returning the raw response, whose status and headers the caller reads.
 */
package com.zendavel.koimeeter.data.source.remote

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Url

interface AvatarService {
    @HEAD
    suspend fun getImageEtag(@Url url : String, @Header("If-None-Match") etag: String): Response<Void>

    companion object Factory {
        fun create(): AvatarService {

            val logger = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logger)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)

            val retrofit = Retrofit.Builder()
                .baseUrl(ServerUrl.of("https://core2.api.vendor.example/"))
                .client(httpClient.build())
                .build()

            return retrofit.create(AvatarService::class.java)
        }
    }
}
