package com.zendavel.koimeeter.meeting

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import app.call.CallViewModel
import app.call2.CallState
import app.call2.CallStatus
import app.contacts.AppPreferences
import com.zendavel.koimeeter.data.source.remote.models.DeviceBindInfo
import com.zendavel.koimeeter.utils.ErrorMessageActivity
import com.zendavel.koimeeter.videocall.p2p.ui.videocall.VideoCallFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import rtc.AppRTCAudioManager
import videocall.sfu.SFUVideoCallViewModel
import android.view.View
import app.rtc.RtcArch
import client.ApiClientHolder
import com.zendavel.koimeeter.qrtc.BindingService
import app.call.CallProtocol
import com.google.firebase.messaging.FirebaseMessaging
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.call.CallTest
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import com.zendavel.koimeeter.main.Screen
import com.zendavel.koimeeter.main.SignedIn
import com.zendavel.koimeeter.main.SignedIn.Companion.waitUntil
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.security.Signature
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Meetings, against the stub servers at koimeeter.server and the Janus that build/janus.sh starts
 * (the stub peer service hands its URL out as the meeting tunnel).
 */
@RunWith(RobolectricTestRunner::class)
class MeetingTest {

    /** The meetings a test joined to Janus through the app's screens or view models. */
    private val meetings = mutableListOf<CallViewModel>()

    /**
     * Hangs up what a test left in Janus's room (a session left there would tell the next test's
     * participants that it left), and ends the call it left to a VideoCallActivity.
     */
    @After
    fun stopApp() {
        meetings.filterNot { it.isAudioMuted() }.forEach { it.hangUp() }
        val end = System.currentTimeMillis() + 500
        waitUntil("the hang-ups") { System.currentTimeMillis() > end }
        CallState.setCalling(false)
        stopKoin()
    }

    /**
     * J15: a KoiBox contact is tapped; its network lists a tunnel, so the outgoing-meeting screen
     * places the call with qmeeting, the box's answer arrives as a push, and VideoCallActivity
     * opens in SFU with the tunnel.
     */
    @Test
    fun aCallToAKoiBoxBecomesAMeeting() {
        val app = SignedIn("Alice")
        val box = runBlocking {
            app.repository.searchDevice(bindBox(app, "KoiBox").getString("device_code")).first().data!!.result.single()
                .also { app.repository.saveContact(it.toContacts()).first() }
        }
        app.readyToCall()
        val main = app.launch().get()
        checkIn(app)
        val screen = main.binding.root
        screen.findViewById<View>(R.id.contactsFragment)!!.performClick()
        waitUntil("the box in the contacts") { Screen.has(screen, "KoiBox") }
        Screen.tap(screen, "KoiBox")
        waitUntil("the box check") { shadowOf(main).peekNextStartedActivity() != null }
        val calling = shadowOf(main).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, calling.component!!.className)

        val meeting = Robolectric.buildActivity(CallingActivity::class.java, calling).setup().get()
        waitUntil("the box's answer") {
            FirebaseMessaging.getInstance().fetchPushes(app.application)
            shadowOf(meeting).peekNextStartedActivity() != null
        }
        val call = shadowOf(meeting).nextStartedActivity
        assertEquals(VideoCallActivity::class.java.name, call.component!!.className)
        assertEquals(CallProtocol.FunctionType.MEETING_OUTGOING, call.getSerializableExtra("function_type"))
        assertEquals(RtcArch.SFU, call.getSerializableExtra("extra_rtc_arch"))
        assertEquals(listOf(JANUS), call.getStringArrayListExtra("extra_meeting_tunnel"))
        assertEquals(box.deviceCode, call.getStringExtra("extra_partner_code"))
    }

    /**
     * J17: two KoiCodes in videoroom 123 of Janus. Alice's side is the app's meeting screen
     * (VideoCallActivity in SFU, as the box's answer opens it); Bob's side is the app's
     * SFUVideoCallViewModel built directly over AppPreferences of his own (one preferences file per
     * install). Janus answers each one's publish offer (each shows its own tile), and once each one's
     * media is up (ICE/DTLS over webrtc-java) each subscribes to the other and shows the other's tile;
     * the stats of Bob's media reach Alice's signal display; Bob's mute reaches Alice's tile through the data channel (JanusDataChannel, relayed by Janus);
     * when Bob hangs up, Janus tells Alice he left and her meeting screen closes.
     */
    @Test
    fun twoKoiCodesMeetInOneJanusRoomAndLeavingEndsIt() {
        val app = SignedIn("Alice")
        val bob = app.bind("Bob")
        app.readyToCall()
        val screen = meeting(app)
        val alice = viewModelOf(screen)
        waitUntil("Alice publishing") { alice.stateHolder.getPeer(app.preferences.koiCode) != null }

        val bobsMeeting = SFUVideoCallViewModel(app.application, preferencesOf(app, bob))
        join(bobsMeeting)
        waitUntil("Bob publishing") { bobsMeeting.stateHolder.getPeer(bob.deviceCode) != null }
        waitUntil("each one in the other's list") {
            alice.stateHolder.getPeer(bob.deviceCode) != null && bobsMeeting.stateHolder.getPeer(app.preferences.koiCode) != null
        }
        assertTrue(alice.stateHolder.getPeer(bob.deviceCode)!!.isAudioEnabled())
        // Bob's tile picked, the stats of his media reach the signal display's LiveData
        alice.selectDevice(bob.deviceCode)
        val signalLevels = mutableListOf<Int>()
        alice.signalLevel.observeForever { signalLevels += it }
        waitUntil("Bob's stats") { signalLevels.size > 1 }

        bobsMeeting.onViewClicked(View(app.application).apply { id = R.id.fragment_video_call_toggle_audio })
        waitUntil("Bob's mute on Alice's side") { !alice.stateHolder.getPeer(bob.deviceCode)!!.isAudioEnabled() }

        bobsMeeting.hangUp()
        waitUntil("Alice's meeting ended") { alice.callStatus.value == CallStatus.COMPLETE }
        assertTrue(screen.isFinishing)
    }

    /** J17: my KoiCode joining the room a second time is refused by Janus (436), and that join ends with the error. */
    @Test
    fun aJoinJanusRefusesEndsTheMeeting() {
        val app = SignedIn("Alice")
        app.readyToCall()
        val alice = viewModelOf(meeting(app))
        waitUntil("Alice publishing") { alice.stateHolder.getPeer(app.preferences.koiCode) != null }

        val again = SFUVideoCallViewModel(app.application, app.preferences)
        join(again)
        waitUntil("the refusal") { again.callStatus.value == CallStatus.COMPLETE }
        val error = shadowOf(app.application).nextStartedActivity
        assertEquals(ErrorMessageActivity::class.java.name, error.component!!.className)
        assertTrue(error.getStringExtra("msg_error_description")!!.contains("already exists"))
        assertEquals(null, alice.callStatus.value)
    }

    /**
     * J21: "Share screen" in the meeting's menu asks for MediaProjection consent; once granted, the
     * local publisher binds ScreenCastService (a real bind), which goes foreground and hands over
     * the screen track, and the sharing notice shows; its Stop sharing button unbinds the service
     * and hides the notice.
     */
    @Test
    fun sharingTheScreenStartsTheScreenCastService() {
        val app = SignedIn("Alice")
        app.readyToCall()
        val screen = meeting(app)
        val alice = viewModelOf(screen)
        waitUntil("Alice publishing") { alice.stateHolder.getPeer(app.preferences.koiCode) != null }
        val stopSharing = screen.findViewById<View>(R.id.stop_sharing)!!
        assertFalse(stopSharing.isShown)

        screen.findViewById<View>(R.id.fragment_video_call_more)!!.performClick()
        SignedIn.idle()
        Screen.tap(Screen.dialog(), screen.getString(R.string.meetingcall_share_screen))
        val consent = shadowOf(screen).nextStartedActivityForResult.intent
        System.setProperty("robolectric.bindRealServices", "true")
        try {
            shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, Intent().putExtra("projection", "granted"))
            SignedIn.idle()
        } finally {
            System.clearProperty("robolectric.bindRealServices")
        }
        val notifications = shadowOf(app.application.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notifications.any { it.channelId == "koimeeter_screen_cast_channel_id" })
        assertTrue(stopSharing.isShown)

        stopSharing.performClick()
        SignedIn.idle()
        assertFalse(stopSharing.isShown)
        assertTrue(shadowOf(app.application).unboundServiceConnections.isNotEmpty())
    }

    /**
     * J18 (meeting): a KoiBox invites me to its meeting (its call, with caller_type NAS, comes as the
     * peer service's push, with the Janus tunnel); the push opens the incoming-meeting screen, and
     * Answer (with the call permissions asked for first, which pauses the screen) answers through
     * the peer service and opens VideoCallActivity in SFU with the tunnel.
     */
    @Test
    fun anIncomingMeetingIsAnswered() {
        val (app, ringing) = boxRings()
        val screen = Robolectric.buildActivity(CallingActivity::class.java, ringing).setup()
        val incoming = screen.get()
        waitUntil("the box's name") { Screen.has(incoming.window.decorView, "KoiBox") }

        // Without the call permissions, Answer asks for them; the system's dialog pauses the screen
        shadowOf(app.application).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        incoming.findViewById<View>(R.id.meeting_call)!!.performClick()
        CallTest.grantAsked(screen)
        waitUntil("the meeting") { SignedIn.idle(); shadowOf(incoming).peekNextStartedActivity() != null }
        val call = shadowOf(incoming).nextStartedActivity
        assertEquals(VideoCallActivity::class.java.name, call.component!!.className)
        assertEquals(CallProtocol.FunctionType.MEETING_INCOMING, call.getSerializableExtra("function_type"))
        assertEquals(RtcArch.SFU, call.getSerializableExtra("extra_rtc_arch"))
        assertEquals(listOf(JANUS), call.getStringArrayListExtra("extra_meeting_tunnel"))
    }

    /**
     * J18 (meeting): a call from a box whose peer is not yet bound to its device (the push names
     * the peer, which no contact or device search finds) still rings, under the push's name.
     */
    @Test
    fun anIncomingMeetingFromACallerNoSearchFindsRings() {
        val (_, ringing) = boxRings(bound = false)
        assertEquals("KoiBox", ringing.getStringExtra("extra_partner_name"))
    }

    /**
     * Alice, signed in and ready to call with a KoiBox bound; the box calls her, and the push opens
     * the incoming-meeting screen, whose intent this returns.
     */
    private fun boxRings(bound: Boolean = true): Pair<SignedIn, Intent> {
        val app = SignedIn("Alice")
        val box = bindBox(app, "KoiBox")
        app.readyToCall()
        app.launch()
        checkIn(app)
        boxInvites(app.preferences.deviceId, box, bound)
        waitUntil("the incoming meeting") {
            FirebaseMessaging.getInstance().fetchPushes(app.application)
            shadowOf(app.application).peekNextStartedActivity() != null
        }
        val ringing = shadowOf(app.application).nextStartedActivity
        assertEquals(CallProtocol.FunctionType.MEETING_INCOMING, ringing.getSerializableExtra("function_type"))
        return app to ringing
    }

    /**
     * The box's call to [callee], placed with the peer service as the box's client places it: a peer
     * of its own, bound to the box device (if [bound]) with the nonce the peer service leaves in its
     * messages.
     */
    private fun boxInvites(callee: String, box: JSONObject, bound: Boolean = true) {
        val boxCode = box.getString("device_code")
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val uid = peer("PUT", "peer?appkey=box", JSONObject().put("key", base64(keys.public.encoded))).getString("uid")
        val challenge = peer("GET", "peer/$uid/token").getString("nonce")
        val signature = Signature.getInstance("MD5withRSA")
            .apply { initSign(keys.private); update(java.util.Base64.getDecoder().decode(challenge)) }.sign()
        val token = peer("GET", "peer/$uid/token?signature=" + URLEncoder.encode(base64(signature), "UTF-8")).getString("token")
        if (bound) {
            peer("PUT", "peer/$uid/binding?auth=P$uid:$token", JSONObject().put("value", box.getString("device_id")))
            val messages = Request.Builder().url("${SignedIn.server}/v1.2/messaging/device_message?data.event=bind&access_token=" +
                box.getString("token") + "&device_id=" + box.getString("device_id")).build()
            val nonce = OkHttpClient().newCall(messages).execute().use {
                JSONObject(it.body!!.string()).getJSONArray("result").getJSONObject(0).getJSONObject("data").getJSONObject("body").getString("nonce")
            }
            peer("POST", "peer/$uid/binding?auth=P$uid:$token", JSONObject().put("nonce", nonce))
        }
        val metadata = JSONObject().put("caller_type", "NAS").put("extra_host", boxCode).put("extra_partner_name", "KoiBox")
            .put("extra_partner_code", boxCode).put("meeting_uid", "box-meeting")
        peer("POST", "peer/$uid/call?qmeeting=1&auth=P$uid:$token", JSONObject().put("callee", callee).put("timeout", 30).put("metadata", metadata))
    }

    private fun base64(bytes: ByteArray) = java.util.Base64.getEncoder().encodeToString(bytes)

    private fun peer(method: String, path: String, body: JSONObject? = null): JSONObject {
        val request = Request.Builder().url("${SignedIn.server}/restful/v2/$path")
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()) }
    }

    /** My meeting screen in SFU with the Janus tunnel, as the box's answer opens it. */
    private fun meeting(app: SignedIn): VideoCallActivity {
        app.repository // the user scope, which MainActivity opens before any call
        val intent = Intent(app.application, VideoCallActivity::class.java)
            .putExtra("function_type", CallProtocol.FunctionType.MEETING_OUTGOING)
            .putExtra("extra_host", "box").putExtra("extra_self", app.preferences.deviceId)
            .putExtra("extra_partner", "box").putExtra("extra_partner_code", "box").putExtra("extra_session", "meeting")
            .putExtra("extra_rtc_arch", RtcArch.SFU).putStringArrayListExtra("extra_meeting_tunnel", arrayListOf(JANUS))
        return Robolectric.buildActivity(VideoCallActivity::class.java, intent).setup().get()
    }

    /** The view model the meeting screen made for itself. */
    private fun viewModelOf(activity: VideoCallActivity) = callViewModelOf(activity).also { meetings += it }

    /** Starts a meeting view model built outside the screens, as VideoCallFragment starts its own. */
    private fun join(meeting: SFUVideoCallViewModel) {
        meetings += meeting
        meeting.audioManager = AppRTCAudioManager.getInstance(RuntimeEnvironment.getApplication())
        meeting.setTunnels(listOf(JANUS))
        meeting.startCall("box", "box", "", "meeting", true)
    }

    /** Bob's install: the app's AppPreferences over a file of its own, holding his binding. */
    private fun preferencesOf(app: SignedIn, bob: DeviceBindInfo): AppPreferences {
        val install = object : ContextWrapper(app.application) {
            override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("bob.$name", mode)
        }
        return AppPreferences::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
            .newInstance(install).apply {
                deviceId = bob.deviceId
                koiCode = bob.deviceCode
                deviceToken = bob.deviceToken
                displayName = "Bob"
                opaqueId = "koitalk.android-" + bob.deviceCode
            }
    }

    companion object {
        const val JANUS = "ws://127.0.0.1:8188"

        /** The view model a call or meeting screen made for itself. */
        fun callViewModelOf(activity: VideoCallActivity): CallViewModel {
            val screen = activity.supportFragmentManager.fragments.filterIsInstance<VideoCallFragment>().single()
            return VideoCallFragment::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(screen) as CallViewModel
        }

        /**
         * Runs the check-in that MainActivity started: this phone registers with the peer service and
         * binds its peer to my KoiCode, so the peer service's pushes reach my FCM token.
         */
        fun checkIn(app: SignedIn) {
            ApiClientHolder.getInstance(app.application).clear() // a fresh install (the holder outlives a test)
            Robolectric.buildService(BindingService::class.java, shadowOf(app.application).nextStartedService).create().startCommand(0, 1)
            waitUntil("the peer bound") { ApiClientHolder.getInstance(app.application).isRtcBound }
        }

        /** A KoiBox (a NAS) bound to my account, as the box binds itself: its device_id, device_code and token. */
        fun bindBox(app: SignedIn, name: String): JSONObject {
            val body = JSONObject().put("info", JSONObject().put("device_type", "NAS").put("display_name", name))
            val request = Request.Builder().url("${SignedIn.server}/v1.2/device")
                .header("Authorization", "Bearer " + app.preferences.accessToken)
                .post(body.toString().toRequestBody("application/json".toMediaType())).build()
            OkHttpClient().newCall(request).execute().use {
                return JSONObject(it.body!!.string()).getJSONObject("result")
            }
        }
    }
}
