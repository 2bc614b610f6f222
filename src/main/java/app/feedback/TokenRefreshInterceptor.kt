package app.feedback

import app.contacts.AppPreferences
import com.zendavel.koimeeter.data.source.remote.AuthApiService
import kotlinx.coroutines.runBlocking
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * On a 401 answer, gets a new access token with the stored refresh token through
 * AuthApiService.refreshToken, stores both new tokens in the AppPreferences the RemoteDataSource
 * reads them from, and sends the request once more.
 */
class TokenRefreshInterceptor : Interceptor {
    private val authApiService by lazy { AuthApiService.create() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val preferences = RemoteDataSource.preferences
        if (response.code != 401 || preferences == null) return response
        val sent = request.header(RemoteDataSource.AUTHORIZATION)
        // One refresh at a time: a request that went out with a token replaced since then only
        // needs the stored one.
        val accessToken = synchronized(this) {
            if (sent == null || sent == RemoteDataSource.bearer(preferences.accessToken)) refresh(preferences)
            else preferences.accessToken
        } ?: return response
        response.close()
        val retry = if (sent == null) request
        else request.newBuilder().header(RemoteDataSource.AUTHORIZATION, RemoteDataSource.bearer(accessToken)).build()
        return chain.proceed(retry)
    }

    /**
     * The new access token, or null when there is no refresh token or the refresh fails.
     */
    private fun refresh(preferences: AppPreferences): String? {
        if (preferences.refreshToken.isEmpty()) return null
        return try {
            val tokens = runBlocking {
                authApiService.refreshToken("refresh_token", ClientSettings.clientId,
                    ClientSettings.clientSecret, preferences.refreshToken)
            }
            preferences.accessToken = tokens.accessToken
            preferences.refreshToken = tokens.refreshToken
            tokens.accessToken
        } catch (e: Exception) {
            Logger.logError(e)
            null
        }
    }
}
