/*
 * Ends the signed-in session through one shared SessionManager. logout can start a remote sign-out
 * in the background and, without waiting for it, clears the image disk cache, the messaging token,
 * the Koin user scope keyed by koiCode, AppPreferences, the stored peer, the API client and two
 * more preference files. The user scope and the access token are taken from AppPreferences before
 * it is cleared, because clearing resets them to their defaults.
 */
package app.contacts

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import client.ApiClientHolder
import app.data.Repository
import app.data.Resource
import call.PeerClient
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named

class SessionManager(private val application: Application) {
    companion object {
        /**
         * The second null check inside the lock stops two callers that both saw null from each
         * creating an instance.
         */
        fun getInstance(application: Application): SessionManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SessionManager(application)
                    }
                }
            }

            return instance!!
        }

        @Volatile
        private var instance: SessionManager? = null
    }

    /**
     * With a SupervisorJob, a failed sign-out coroutine does not cancel the scope, so later
     * logouts can still launch.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    fun logout(remoteLogout: Boolean = true) {
        val preferences = AppPreferences.getInstance(application.applicationContext)
        // getOrCreateScope returns the open user scope for this koiCode, or opens a new one if
        // there is none, so a repository can be fetched here.
        val userScope = application.getKoin().getOrCreateScope(preferences.koiCode, named("USER_SCOPE"))
        val repository = userScope.get<Repository>()
        if (remoteLogout) {
            // The remote call is launched without waiting, so the local cleanup below runs at
            // once; it carries the access token read here, before that cleanup clears it.
            val accessToken = preferences.accessToken
            scope.launch {
                // catch logs exceptions thrown by the flow itself; ERROR results that arrive as
                // values are handled in the when below.
                repository.signOut(accessToken).catch {
                    Timber.e(Log.getStackTraceString(it))
                }.collect {
                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            Timber.d("Sign out success!")
                        }

                        Resource.Status.ERROR -> {
                            Timber.d("Sign out failed!")
                            Timber.e(Log.getStackTraceString(it.error?.throwable))
                        }

                        else -> {
                            Timber.d("It should not be happened!")
                        }
                    }
                }
            }
        }

        // Glide's disk cache is cleared on a separate thread, as Glide requires, so logout does not
        // block on it.
        Thread { clearGlideDiskCache() }.start()

        FirebaseMessaging.getInstance().deleteToken()

        userScope.close()
        // Must run before clearPreferences, which would reset koiCode to its default and leave the
        // scope under the old id undeleted.
        application.getKoin().deleteScope(preferences.koiCode)
        preferences.clearPreferences()

        PeerClient.clearStoredPeer(application.applicationContext)
        ApiClientHolder.getInstance(application.applicationContext).clear()

        // Clears Settings preferences
        PreferenceManager.getDefaultSharedPreferences(application.applicationContext).edit().clear().apply()
        application.getSharedPreferences(
            "com.zendavel.videocall.room.prefs",
            Context.MODE_PRIVATE
        ).edit().clear().apply() // Clears Room preferences
    }

    private fun clearGlideDiskCache() {
        Glide.get(application).clearDiskCache()
    }
}
