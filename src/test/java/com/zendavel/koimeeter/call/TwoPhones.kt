package com.zendavel.koimeeter.call

import android.app.Activity
import android.content.Intent
import app.call2.CallState
import app.call2.RoomManager
import app.contacts.ContactsHelper
import call.Callback
import call.PeerCallClient
import call.PeerClient
import client.ApiClientHolder
import com.google.firebase.messaging.FirebaseMessaging
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.main.SignedIn
import com.zendavel.koimeeter.main.SignedIn.Companion.waitUntil
import com.zendavel.koimeeter.qrtc.BindingService
import com.zendavel.rtc.room.CameraCaptureManager
import com.zendavel.rtc.room.ConnectParameters
import com.zendavel.rtc.room.LocalAudioTrack
import com.zendavel.rtc.room.LocalVideoTrack
import com.zendavel.rtc.room.VideoConstraints
import com.zendavel.rtc.room.Listener
import com.zendavel.rtc.room.Room
import common.AppConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Two KoiCodes on the stub servers (system property koimeeter.server) in one Robolectric process.
 * Alice is the phone under test: signed in as the login screens leave her, MainActivity running,
 * her peer registered and bound to her KoiCode by BindingService. AppPreferences and the "peer"
 * file hold one phone only, so Bob, the other phone, is played through the app's own peer and room
 * classes under a second identity: PeerClient registers his peer, PeerCallClient binds it to his
 * KoiCode and places, answers or rejects his calls, the room SDK's Room is his side of the room,
 * and his pushes are read off the server's queue for his FCM token.
 */
class TwoPhones {
    val alice = SignedIn("Alice")
    val app = alice.application
    private val bobToken = "fcm-bob-" + System.nanoTime()
    val bobDevice = alice.bind("Bob", bobToken)
    lateinit var bob: PeerCallClient
    lateinit var main: MainActivity
    lateinit var binding: BindingService

    init {
        freshProcess()
        alice.readyToCall()
    }

    /** As a new process starts: no call, room, contact lookup or peer check-in left from an earlier test. */
    fun freshProcess() {
        CallState.setCalling(false)
        RoomManager.getInstance(app).run { disconnect(); reset() }
        ContactsHelper.clear()
        ApiClientHolder.getInstance(app).clear()
    }

    /** Bob's peer, registered as the app registers one and bound to his KoiCode with the nonce pushed to him. */
    fun bobOnline() = apply {
        val registered = result<PeerClient> { PeerClient.create(app, ApiClientHolder.getInstance(app).config(), it) }
        PeerClient.clearStoredPeer(app)
        bob = PeerCallClient.create(app, registered.credentials)
        result<Void?> { bob.setBinding(bobDevice.deviceId, it) }
        result<String?> { bob.bind(bobPushes().single { it.getString("event") == "bind" }.getString("nonce"), it) }
    }

    /** Alice opens the app: MainActivity checks in her FCM token and starts BindingService, which binds her peer. */
    fun aliceOnline() = apply {
        main = alice.launch().get()
        binding = Robolectric.buildService(BindingService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        waitUntil("Alice's peer bound") { shadowOf(binding).isStoppedBySelf }
        val token = FirebaseMessaging.getInstance().token.result
        waitUntil("Alice's FCM token on the server") { myDevice().getJSONObject("info").getString("reg_id") == token }
    }

    /** What the server pushed to Bob's phone since the last look: the message bodies. */
    fun bobPushes() = pushes(bobToken)

    /** What the server pushed to the phone with FCM token [token] since the last look. */
    fun pushes(token: String): List<JSONObject> {
        val pushes = JSONArray(get("/push/$token"))
        return (0 until pushes.length()).map { JSONObject(pushes.getJSONObject(it).getString("body")) }
    }

    /** Alice's phone takes the pushes queued for her, as FCM would hand them to the app. */
    fun alicePushes() {
        FirebaseMessaging.getInstance().fetchPushes(app)
        SignedIn.idle()
    }

    /** What Bob's side of the room has heard: the names of the room and remote peer events, in order. */
    val bobRoomEvents = mutableListOf<String>()

    /** Bob's side of a call's room, with his camera and microphone, joined with the room token the peer service gave him. */
    fun bobJoins(roomToken: String): Room {
        val record = InvocationHandler { _, method, _ -> bobRoomEvents += method.name; null }
        fun <T> listener(type: Class<T>) = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), record))
        val camera = LocalVideoTrack(true, CameraCaptureManager(app).videoCapturer, "camera", VideoConstraints.Builder().build())
        val parameters = ConnectParameters.Builder(roomToken).baseUrl(AppConfig.baseUrl())
            .audioTracks(listOf(LocalAudioTrack(true, "mic"))).videoTracks(listOf(camera)).build()
        return Room.connect(app, parameters, listener(Listener.RoomListener::class.java), listener(Listener.RemotePeerListener::class.java))
    }

    /** Starts the activity [intent] names, as the system would. */
    fun <T : Activity> start(type: Class<T>, intent: Intent?): T = launch(type, intent).get()

    fun <T : Activity> launch(type: Class<T>, intent: Intent?): ActivityController<T> {
        check(intent?.component?.className == type.name) { "${type.simpleName} was not started: $intent" }
        return Robolectric.buildActivity(type, intent).setup().also { SignedIn.idle() }
    }

    /** The result a peer-service call hands its callback, once the main looper has delivered it. */
    fun <T> result(call: (Callback<T>) -> Unit): T {
        var outcome: Result<T>? = null
        call(object : Callback<T> {
            override fun onResult(result: T) { outcome = Result.success(result) }
            override fun onError(throwable: Throwable) { outcome = Result.failure(throwable) }
        })
        waitUntil("the peer service") { outcome != null }
        return outcome!!.getOrThrow()
    }

    private fun myDevice(): JSONObject {
        val devices = JSONObject(get("/v1.2/device", alice.preferences.accessToken)).getJSONArray("result")
        return (0 until devices.length()).map { devices.getJSONObject(it) }
            .single { it.getString("device_id") == alice.preferences.deviceId }
    }

    private fun get(path: String, bearer: String? = null): String {
        val request = Request.Builder().url(SignedIn.server + path)
            .apply { bearer?.let { header("Authorization", "Bearer $it") } }.build()
        OkHttpClient().newCall(request).execute().use { return it.body!!.string() }
    }
}
