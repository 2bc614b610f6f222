package com.zendavel.koimeeter.call

import android.content.Intent
import android.os.Looper
import android.view.View
import app.call2.RoomManager
import call.CallAnswer
import call.OutgoingCall
import call.PeerCallClient
import call.PeerClient
import call.ValueFlag
import client.ApiClientHolder
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import com.zendavel.koimeeter.main.Screen
import com.zendavel.koimeeter.main.SignedIn
import com.zendavel.koimeeter.main.SignedIn.Companion.waitUntil
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.CalleeData
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** 1:1 calls between two KoiCodes on the stub servers (koimeeter.server); see TwoPhones for who plays whom. */
@RunWith(RobolectricTestRunner::class)
class CallTest {

    private lateinit var phones: TwoPhones

    /** Bob's last call to Alice, as the peer service answered it (his room token). */
    private lateinit var bobCall: OutgoingCall

    @After
    fun stopApp() {
        if (::phones.isInitialized) phones.freshProcess()
        stopKoin()
    }

    /** J19: BindingService checks Alice's new peer in and binds it to her KoiCode, then stops. */
    @Test
    fun theBindingServiceBindsMyPeerToMyKoiCode() {
        phones = TwoPhones().aliceOnline()
        val binding = phones.result<ValueFlag?> {
            PeerCallClient.create(phones.app, PeerClient.loadPeer(phones.app)).fetchBinding(it)
        }!!
        assertEquals(phones.alice.me.deviceId to true, binding.value to binding.flag)
        val holder = ApiClientHolder.getInstance(phones.app)
        assertTrue(holder.isCheckedIn && holder.isRtcBound)
    }

    /**
     * J12: Alice calls Bob from the main screen; the ringing screen places the call, Bob's phone gets
     * the call push and answers, and Alice's phone goes to the video call screen.
     */
    @Test
    fun anAnsweredCallGoesToTheVideoCallScreen() {
        phones = TwoPhones().bobOnline().aliceOnline()
        val bob = phones.bobDevice
        phones.main.startCall(CalleeData(bob.deviceId, "Bob", bob.deviceCode, "KOIMEETER_ANDROID", "", "", ""))
        val calling = phones.start(CallingActivity::class.java, shadowOf(phones.main).nextStartedActivity)

        var ring = emptyList<JSONObject>()
        waitUntil("the call at Bob's") { phones.bobPushes().filter { it.getString("event") == "call" }.also { ring = it }.isNotEmpty() }
        assertEquals(phones.alice.me.deviceId, ring.single().getString("caller"))
        val session = ring.single().getString("uid")
        phones.result<CallAnswer> { phones.bob.answer(phones.bob.credentials.peerId, session, JSONObject().put("answer_type", "video"), it) }

        waitUntil("the video call screen") { phones.alicePushes(); shadowOf(calling).peekNextStartedActivity() != null }
        val videoCall = shadowOf(calling).nextStartedActivity
        assertEquals(VideoCallActivity::class.java.name, videoCall.component!!.className)
        assertEquals(listOf(bob.deviceId, session), listOf(videoCall.getStringExtra("extra_partner"), videoCall.getStringExtra("extra_session")))
        assertTrue(calling.isFinishing)
        waitUntil("the history row") { history(session) == listOf("answered") }
    }

    /** J12: a call to a KoiCode no phone answers (no peer) rings out: the ringing screen closes and history has it missed. */
    @Test
    fun aCallNobodyAnswersEndsAsMissed() {
        phones = TwoPhones().aliceOnline()
        val carol = phones.alice.bind("Carol")
        phones.main.startCall(CalleeData(carol.deviceId, "Carol", carol.deviceCode, "KOIMEETER_ANDROID", "", "", ""))
        val calling = phones.start(CallingActivity::class.java, shadowOf(phones.main).nextStartedActivity)
        waitUntil("the call placed") { runBlocking { phones.alice.repository.getLocalHistory().first() }.isNotEmpty() }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(calling.isFinishing)
        assertEquals(listOf("missed"), runBlocking { phones.alice.repository.getLocalHistory().first().map { it.status } })
    }

    /**
     * J18: Bob calls Alice twice. Each call's push opens the incoming call screen with Bob's name;
     * the first is declined (Bob's phone gets the reject), the second answered (the video call
     * screen follows, Bob's phone gets the answer).
     */
    @Test
    fun anIncomingCallIsDeclinedAndTheNextAnswered() {
        phones = TwoPhones().bobOnline().aliceOnline()
        val (first, declined) = ring()
        assertTrue(Screen.has(first.get().window.decorView, "Bob"))
        first.get().findViewById<View>(R.id.incoming_decline).performClick()
        var pushes = emptyList<JSONObject>()
        waitUntil("the reject at Bob's") { phones.bobPushes().also { pushes = it }.isNotEmpty() }
        assertEquals(listOf("reject" to declined), pushes.map { it.getString("event") to it.getString("uid") })
        assertTrue(first.get().isFinishing)
        first.pause().stop().destroy()

        val (second, session) = ring()
        second.get().findViewById<View>(R.id.incoming_answer).performClick()
        waitUntil("the video call screen") { shadowOf(second.get()).peekNextStartedActivity() != null }
        assertEquals(VideoCallActivity::class.java.name, shadowOf(second.get()).nextStartedActivity.component!!.className)
        assertEquals(listOf("answer" to session), phones.bobPushes().map { it.getString("event") to it.getString("uid") })
        waitUntil("the history rows") { history(session) == listOf("answered") && history(declined) == listOf("missed") }
    }

    /**
     * J16: Alice answers Bob's call; her video call screen and Bob's side of the room meet through
     * the room's signaling; her mute turns her microphone track off and Bob's side hears it; her
     * hang-up leaves the room and closes the screen, and her history has the call answered.
     */
    @Test
    fun bothSidesMeetInTheRoomThenMuteAndHangUp() {
        phones = TwoPhones().bobOnline().aliceOnline()
        val (videoCall, session) = inCall()
        val aliceRoom = RoomManager.getInstance(phones.app)

        videoCall.findViewById<View>(R.id.fragment_video_call_toggle_audio).performClick()
        waitUntil("Bob's side hears Alice muted") { "onAudioTrackDisabled" in phones.bobRoomEvents }
        assertFalse(aliceRoom.localAudioTrack.isEnabled)

        videoCall.findViewById<View>(R.id.fragment_video_call_hangup).performClick()
        waitUntil("Alice out of the room") { !aliceRoom.isConnected && aliceRoom.localPeer2 == null }
        assertTrue(videoCall.isFinishing)
        assertEquals(listOf("answered"), history(session))
    }

    /**
     * J20: in a call with Bob, the invite dialog lists Alice's contacts but Bob; Carol picked and
     * sent, the peer service rings Carol's phone into the same call.
     */
    @Test
    fun aContactInvitedFromTheCallIsRungIntoIt() {
        phones = TwoPhones().bobOnline().aliceOnline()
        val carolToken = "fcm-carol-" + System.nanoTime()
        val carol = phones.alice.bind("Carol", carolToken)
        runBlocking {
            for (code in listOf(phones.bobDevice.deviceCode, carol.deviceCode)) {
                val found = phones.alice.repository.searchDevice(code).first().data!!.result.single()
                phones.alice.repository.saveContact(found.toContacts()).first()
            }
        }
        val (videoCall, session) = inCall()

        videoCall.findViewById<View>(R.id.fragment_video_call_more).performClick()
        SignedIn.idle()
        Screen.tap(Screen.dialog(), videoCall.getString(R.string.meetingcall_invite))
        waitUntil("the invite list") { Screen.dialogShows("Carol") }
        assertFalse(Screen.has(Screen.dialog(), "Bob"))
        Screen.tap(Screen.dialog(), "Carol")
        Screen.dialog().findViewById<View>(R.id.invite_send).performClick()
        var pushes = emptyList<JSONObject>()
        waitUntil("the call at Carol's") { phones.pushes(carolToken).also { pushes = it }.isNotEmpty() }
        assertEquals(listOf("call" to session), pushes.map { it.getString("event") to it.getString("uid") })
    }

    /** Alice answers Bob's call, and both sides meet in the call's room. */
    private fun inCall(): Pair<VideoCallActivity, String> {
        val (calling, session) = ring()
        calling.get().findViewById<View>(R.id.incoming_answer).performClick()
        waitUntil("the answer") { shadowOf(calling.get()).peekNextStartedActivity() != null }
        val videoCall = phones.start(VideoCallActivity::class.java, shadowOf(calling.get()).nextStartedActivity)
        calling.pause().stop().destroy()
        phones.bobJoins(bobCall.response.getJSONObject("room").getString("token"))
        waitUntil("both in the room") {
            "onPeerConnected" in phones.bobRoomEvents && Screen.has(videoCall.window.decorView, "Bob")
        }
        return videoCall to session
    }

    /** Bob calls Alice: the push reaches her phone and opens the incoming call screen. */
    private fun ring(): Pair<ActivityController<CallingActivity>, String> {
        val bob = phones.bobDevice
        bobCall = phones.result {
            phones.bob.makeCall(phones.alice.me.deviceId, "call-" + System.nanoTime(), 30, false, JSONObject()
                .put("extra_host", bob.deviceId).put("extra_partner_name", "Bob").put("extra_partner_code", bob.deviceCode), it)
        }
        var started: Intent? = null
        waitUntil("the incoming call screen") { phones.alicePushes(); started = shadowOf(phones.app).nextStartedActivity; started != null }
        return phones.launch(CallingActivity::class.java, started) to bobCall.response.getString("uid")
    }

    private fun history(session: String) =
        runBlocking { phones.alice.repository.getLocalHistory().first().filter { it.session == session }.map { it.status } }
}
