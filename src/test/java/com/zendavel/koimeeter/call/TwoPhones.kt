package com.zendavel.koimeeter.call

import android.app.Activity
import android.content.Intent
import app.call2.CallState
import app.call2.RoomManager
import app.contacts.ContactsHelper
import call.CallAnswer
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
 * file hold one phone only, so Bob, the other phone (and any further OtherPhone, as Carol), is
 * played through the app's own peer and room classes under another identity: PeerClient registers
 * his peer, PeerCallClient binds it to his KoiCode and places, answers, cancels or rejects his
 * calls, the room SDK's Room is his side of the room, and his pushes are read off the server's
 * queue for his FCM token.
 */
class TwoPhones {
    val alice = SignedIn("Alice")
    val app = alice.application
    val bob = OtherPhone("Bob")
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

    /** Bob's peer registered and bound to his KoiCode (OtherPhone.online). */
    fun bobOnline() = apply { bob.online() }

    /** Alice opens the app: MainActivity checks in her FCM token and starts BindingService, which binds her peer. */
    fun aliceOnline() = apply {
        main = alice.launch().get()
        binding = Robolectric.buildService(BindingService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        waitUntil("Alice's peer bound") { shadowOf(binding).isStoppedBySelf }
        val token = FirebaseMessaging.getInstance().token.result
        waitUntil("Alice's FCM token on the server") { myDevice().getJSONObject("info").getString("reg_id") == token }
    }

    /** What the server pushed to the phone with FCM token [token] since the last look. */
    fun pushes(token: String): List<JSONObject> {
        val pushes = JSONArray(get("/push/$token"))
        return (0 until pushes.length()).map { JSONObject(pushes.getJSONObject(it).getString("body")) }
    }

    /** Alice's phone takes the pushes queued for her as the app's start does: all handed over before the main looper runs. */
    fun alicePushes() {
        FirebaseMessaging.getInstance().fetchPushes(app)
        SignedIn.idle()
    }

    /**
     * A phone other than Alice's: a KoiCode named [name] bound on Alice's account with a FCM token
     * of its own, played through the app's peer and room classes.
     */
    inner class OtherPhone(val name: String) {
        private val token = "fcm-${name.lowercase()}-" + System.nanoTime()
        val device = alice.bind(name, token)
        lateinit var peerCallClient: PeerCallClient

        /** What this phone's side of the room has heard: the names of the room and remote peer events, in order. */
        val roomEvents = mutableListOf<String>()

        /** This phone's peer, registered as the app registers one and bound to its KoiCode with the nonce pushed to it. */
        fun online() = apply {
            val registered = result<PeerClient> { PeerClient.create(app, ApiClientHolder.getInstance(app).config(), it) }
            PeerClient.clearStoredPeer(app)
            peerCallClient = PeerCallClient.create(app, registered.credentials)
            result<Void?> { peerCallClient.setBinding(device.deviceId, it) }
            result<String?> { peerCallClient.bind(pushes().single { it.getString("event") == "bind" }.getString("nonce"), it) }
        }

        /** What the server pushed to this phone since the last look: the message bodies. */
        fun pushes() = pushes(token)

        /** Answers the call [session] with video, as IncomingCallViewModel does: the answer carries this phone's room token. */
        fun answers(session: String) = result<CallAnswer> {
            peerCallClient.answer(peerCallClient.credentials.peerId, session, JSONObject().put("answer_type", "video"), it)
        }

        /** This phone's side of a call's room, with its camera and microphone, joined with the room token the peer service gave it. */
        fun joins(roomToken: String): Room {
            val record = InvocationHandler { _, method, _ -> roomEvents += method.name; null }
            fun <T> listener(type: Class<T>) = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), record))
            val camera = LocalVideoTrack(true, CameraCaptureManager(app).videoCapturer, "camera", VideoConstraints.Builder().build())
            val parameters = ConnectParameters.Builder(roomToken).baseUrl(AppConfig.baseUrl())
                .audioTracks(listOf(LocalAudioTrack(true, "mic"))).videoTracks(listOf(camera)).build()
            return Room.connect(app, parameters, listener(Listener.RoomListener::class.java), listener(Listener.RemotePeerListener::class.java))
        }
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
