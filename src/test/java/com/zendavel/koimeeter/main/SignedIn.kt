package com.zendavel.koimeeter.main

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import app.contacts.AppPreferences
import app.data.Repository
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.data.source.remote.models.DeviceBindInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import sun.misc.Unsafe
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64

/**
 * A signed-in state made as the login screens make it, against the stub servers at the system
 * property koimeeter.server: the sign-in page's code is traded for tokens through the app's
 * Repository (which stores them in AppPreferences), a new KoiCode is bound through it, and the
 * binding is stored in AppPreferences as the KoiCode screens store it. Then MainActivity starts.
 */
class SignedIn(name: String) {

    val application: Application = RuntimeEnvironment.getApplication()
    val preferences: AppPreferences = AppPreferences.getInstance(application)

    /** The Repository of the login screens' scope (no KoiCode yet). */
    private val loginRepository: Repository

    val me: DeviceBindInfo

    init {
        preferences.clearPreferences()
        loginRepository = application.getKoin().getOrCreateScope("", named("USER_SCOPE")).get()
        val verifier = "verifier-" + System.nanoTime()
        runBlocking { loginRepository.fetchAccessToken(verifier, signIn(verifier), REDIRECT_URI).first() }
        me = bind(name)
        preferences.deviceId = me.deviceId
        preferences.koiCode = me.deviceCode
        preferences.deviceToken = me.deviceToken
        preferences.displayName = name
        preferences.opaqueId = "koitalk.android-" + me.deviceCode
        application.getKoin().getScope("").close()
    }

    /** Another KoiCode on the server, as someone else's phone (with push token [fcmToken]) would bind it. */
    fun bind(name: String, fcmToken: String = "fcm-" + System.nanoTime()): DeviceBindInfo = runBlocking {
        loginRepository.bindDevice(fcmToken, name).first().data!!.bindInfo
    }

    /** Binds my KoiCode on another phone, as the KoiCode list does there; my device token stops working. */
    fun bindMyKoiCodeOnAnotherPhone() = runBlocking {
        loginRepository.bindDeviceByCode("fcm-" + System.nanoTime(), me.deviceCode, preferences.displayName).first()
    }

    /** The Repository MainActivity's screens use (the scope of my KoiCode). */
    val repository: Repository
        get() = application.getKoin().getOrCreateScope(preferences.koiCode, named("USER_SCOPE")).get()

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /**
     * What a phone placing or taking calls has: the call permissions, a network, ring tones that play
     * (Robolectric's media player knows no sound by itself), and the platform's HTTP and WebSocket
     * behaviour: the peer service's call updates go as PATCH, which Android's HttpURLConnection sends
     * and the JVM's refuses, and Autobahn tells a device by java.vendor.
     */
    @Suppress("UNCHECKED_CAST")
    fun readyToCall() {
        val methods = HttpURLConnection::class.java.getDeclaredField("methods")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val known = unsafe.getObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods)) as Array<String>
        if ("PATCH" !in known) unsafe.putObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods), known + "PATCH")
        System.setProperty("java.vendor", "The Android Project")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT)
        network(internet = true)
    }

    companion object {
        const val REDIRECT_URI = "koimeeter://login"
        val server: String get() = System.getProperty("koimeeter.server")!!

        /**
         * The phone's active network, with or without internet; with it, it is validated too, as
         * WorkManager's network-connected constraint asks. Robolectric tells the network callbacks.
         */
        fun network(internet: Boolean) {
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (internet) shadowOf(capabilities).run {
                addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }

        /**
         * What a device does as the app's process starts and Robolectric leaves out: the app's
         * ApplicationInfo names its process (WorkManager runs work only in that one), and the
         * manifest's content providers are created (androidx.startup's initializes WorkManager).
         */
        fun startProcess() = RuntimeEnvironment.getApplication().run {
            applicationInfo.processName = packageName
            packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers
                .forEach { contentResolver.acquireContentProviderClient(it.authority)!!.close() }
        }

        /** What the user does on the sign-in page: the server redirects back with the code. */
        fun signIn(verifier: String): String {
            val challenge = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
            val form = FormBody.Builder().add("email", "main-${System.nanoTime()}@example.com").add("client_id", "")
                .add("redirect_uri", REDIRECT_URI).add("code_challenge", challenge)
                .add("code_challenge_method", "S256").build()
            val request = Request.Builder().url("$server/oauth/authorize").post(form).build()
            OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute().use {
                return Uri.parse(it.header("Location")).getQueryParameter("code")!!
            }
        }

        /**
         * Runs the main looper ([step]: what is due a frame ahead) until [done] holds (at most
         * [seconds]), while the app's network and database threads work.
         */
        fun waitUntil(what: String, seconds: Int = 15, step: () -> Unit = { idle() }, done: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000L
            while (true) {
                step()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                Thread.sleep(20)
            }
        }

        /** Runs what the main looper has due, a frame ahead (menus and layouts wait for the next frame). */
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
