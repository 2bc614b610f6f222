package com.zendavel.koimeeter.call

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import app.call.CallProtocol.RejectState
import app.call.CallProtocol.RejectType
import app.call2.RoomManager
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
import com.zendavel.koimeeter.meeting.MeetingTest
import com.zendavel.koimeeter.qrtc.BindingService
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import com.zendavel.rtc.room.CameraCaptureManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.CalleeData
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.webrtc.Camera2Capturer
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
        assertMyPeerBound()
        val holder = ApiClientHolder.getInstance(phones.app)
        assertTrue(holder.isCheckedIn && holder.isRtcBound)
    }

    /**
     * J19 (#18): Alice opens the app with no network, so BindingService stops; with the main screen in
     * the background the network comes back, and WorkManager's NetworkConnectedWorker checks her peer
     * in and binds it.
     */
    @Test
    fun theCheckInRunsWhenTheNetworkComesBack() {
        phones = TwoPhones()
        SignedIn.startProcess()
        SignedIn.network(internet = false)
        val main = phones.alice.launch()
        val offline = Robolectric.buildService(BindingService::class.java, shadowOf(phones.app).nextStartedService)
        assertTrue(shadowOf(offline.create().startCommand(0, 1).get()).isStoppedBySelf)
        main.pause().stop()
        SignedIn.network(internet = true)
        waitUntil("the worker's check-in") { shadowOf(phones.app).peekNextStartedService() != null }
        MeetingTest.checkIn(phones.alice)
        assertMyPeerBound()
    }

    /** The peer service has Alice's peer bound to her KoiCode. */
    private fun assertMyPeerBound() {
        val binding = phones.result<ValueFlag?> {
            PeerCallClient.create(phones.app, PeerClient.loadPeer(phones.app)).fetchBinding(it)
        }!!
        assertEquals(phones.alice.me.deviceId to true, binding.value to binding.flag)
    }

    /**
     * J12: Alice calls Bob from the main screen; the ringing screen places the call, Bob's phone gets
     * the call push and answers, and Alice's phone goes to the video call screen.
     */
    @Test
    fun anAnsweredCallGoesToTheVideoCallScreen() {
        phones = TwoPhones().bobOnline().aliceOnline()
        val bob = phones.bob.device
        val calling = callBob().get()

        var ring = emptyList<JSONObject>()
        waitUntil("the call at Bob's") { phones.bob.pushes().filter { it.getString("event") == "call" }.also { ring = it }.isNotEmpty() }
        assertEquals(phones.alice.me.deviceId, ring.single().getString("caller"))
        val session = ring.single().getString("uid")
        phones.bob.answers(session)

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
     * J18: Bob calls Alice three times. Each call's push opens the incoming call screen with Bob's
     * name; the first is declined (Bob's phone gets the reject), the second Bob cancels while it
     * rings (the screen closes as the cancel push arrives, not at the timeout, and history has it
     * missed), the third answered while the call permissions are asked for, Bluetooth denied (the
     * video call screen follows, Bob's phone gets the answer and no reject).
     */
    @Test
    fun anIncomingCallIsDeclinedTheNextCancelledAndTheLastAnswered() {
        phones = TwoPhones().bobOnline().aliceOnline()
        val (first, declined) = ring()
        assertTrue(Screen.has(first.get().window.decorView, "Bob"))
        first.get().findViewById<View>(R.id.incoming_decline).performClick()
        var pushes = emptyList<JSONObject>()
        waitUntil("the reject at Bob's") { phones.bob.pushes().also { pushes = it }.isNotEmpty() }
        assertEquals(listOf("reject" to declined), pushes.map { it.getString("event") to it.getString("uid") })
        assertTrue(first.get().isFinishing)
        first.pause().stop().destroy()

        val (second, cancelled) = ring()
        // As the app's own ringing screen cancels (CallController.cancelCall): by the call's uid, no metadata.
        phones.result<Void?> { phones.bob.peerCallClient.cancel(cancelled, null, null, it) }
        phones.alicePushes()
        SignedIn.idle()
        assertTrue(second.get().isFinishing)
        assertEquals(listOf("missed"), history(cancelled))
        second.pause().stop().destroy()

        val (third, session) = ring()
        // Alice has not granted the call permissions yet: Answer asks for them, and the system's
        // dialog pauses the ringing screen until she grants camera and microphone; the call does
        // without the Bluetooth connection that she denies
        shadowOf(phones.app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_CONNECT)
        answer(third) { grantAsked(third, Manifest.permission.BLUETOOTH_CONNECT) }
        assertEquals(listOf("answer" to session), phones.bob.pushes().map { it.getString("event") to it.getString("uid") })
        waitUntil("the history rows") { history(session) == listOf("answered") && history(declined) == listOf("missed") }
    }

    /**
     * J16: Alice answers Bob's call; her video call screen and Bob's side of the room meet through
     * the room's signaling; no screen-sharing notice shows; her camera button turns her camera
     * track off and on again and Bob's side sees both; her switch-camera button moves her capturer
     * to the other camera; her mute turns her microphone track off and Bob's side hears it; her
     * hang-up leaves the room and closes the screen, and her history has the call answered. Bob's
     * next call in the same process opens the incoming call screen again and can be answered.
     */
    @Test
    fun bothSidesMeetInTheRoomThenMuteAndHangUp() {
        phones = TwoPhones().bobOnline().aliceOnline()
        val (call, session) = inCall()
        val videoCall = call.get()
        val aliceRoom = RoomManager.getInstance(phones.app)
        val bobHeard = phones.bob.roomEvents

        assertFalse(videoCall.findViewById<View>(R.id.stop_sharing).isShown)
        val camera = videoCall.findViewById<View>(R.id.fragment_video_call_toggle_video)
        assertTrue(camera.isClickable)
        camera.performClick()
        waitUntil("Bob's side sees Alice's camera off") { "onVideoTrackDisabled" in bobHeard }
        camera.performClick()
        waitUntil("Bob's side sees Alice's camera on again") {
            bobHeard.lastIndexOf("onVideoTrackEnabled") > bobHeard.indexOf("onVideoTrackDisabled")
        }
        val switchCamera = videoCall.findViewById<View>(R.id.fragment_video_call_switch_camera)
        val capturer = CameraCaptureManager::class.java.getDeclaredField("videoCapturer")
            .apply { isAccessible = true }.get(aliceRoom.cameraCaptureManager) as Camera2Capturer
        val cameraBefore = capturer.deviceName
        assertTrue(switchCamera.isClickable)
        switchCamera.performClick()
        assertNotEquals(cameraBefore, capturer.deviceName)

        videoCall.findViewById<View>(R.id.fragment_video_call_toggle_audio).performClick()
        waitUntil("Bob's side hears Alice muted") { "onAudioTrackDisabled" in bobHeard }
        assertFalse(aliceRoom.localAudioTrack.isEnabled)

        videoCall.findViewById<View>(R.id.fragment_video_call_hangup).performClick()
        waitUntil("Alice out of the room") { !aliceRoom.isConnected && aliceRoom.localPeer2 == null }
        assertTrue(videoCall.isFinishing)
        assertEquals(listOf("answered"), history(session))
        call.pause().stop().destroy()

        answer(ring().first)
    }

    /**
     * J20: in a call with Bob, the invite dialog lists Alice's contacts but Bob; Carol picked and
     * sent, the peer service rings Carol's phone into the same call; Carol answers and joins the
     * room, and her tile shows on Alice's screen beside Bob's.
     */
    @Test
    fun aContactInvitedFromTheCallIsRungIntoIt() {
        phones = TwoPhones().bobOnline()
        val carol = phones.OtherPhone("Carol").online()
        phones.aliceOnline()
        runBlocking {
            for (code in listOf(phones.bob.device.deviceCode, carol.device.deviceCode)) {
                val found = phones.alice.repository.searchDevice(code).first().data!!.result.single()
                phones.alice.repository.saveContact(found.toContacts()).first()
            }
        }
        val (call, session) = inCall()
        val videoCall = call.get()

        videoCall.findViewById<View>(R.id.fragment_video_call_more).performClick()
        SignedIn.idle()
        Screen.tap(Screen.dialog(), videoCall.getString(R.string.meetingcall_invite))
        waitUntil("the invite list") { Screen.dialogShows("Carol") }
        assertFalse(Screen.has(Screen.dialog(), "Bob"))
        Screen.tap(Screen.dialog(), "Carol")
        Screen.dialog().findViewById<View>(R.id.invite_send).performClick()
        var pushes = emptyList<JSONObject>()
        waitUntil("the call at Carol's") { carol.pushes().also { pushes = it }.isNotEmpty() }
        assertEquals(listOf("call" to session), pushes.map { it.getString("event") to it.getString("uid") })

        carol.joins(carol.answers(session).response.getJSONObject("room").getString("token"))
        waitUntil("Carol's tile on Alice's screen") { Screen.has(videoCall.window.decorView, "Carol") }
    }

    /**
     * Carol calls Alice while Alice's call to Bob rings, and again while Bob's call to Alice rings:
     * each time the calling screen answers Carol busy, and Alice's call rings on.
     */
    @Test
    fun aCallWhileACallingScreenRingsIsAnsweredBusy() {
        phones = TwoPhones().bobOnline()
        val carol = phones.OtherPhone("Carol").online()
        phones.aliceOnline()
        val outgoing = callBob()
        waitUntil("the call at Bob's") { phones.bob.pushes().isNotEmpty() }
        val busy = listOf("reject" to RejectState.BUSY.ordinal)
        assertEquals(busy, answersTo(carol).map { it.getString("event") to it.getJSONObject("metadata").getInt("state") })
        assertFalse(outgoing.get().isFinishing)
        outgoing.pause().stop().destroy()

        val incoming = ring().first
        assertEquals(busy, answersTo(carol).map { it.getString("event") to it.getJSONObject("metadata").getInt("state") })
        assertFalse(incoming.get().isFinishing)
    }

    /**
     * In a call with Bob, Alice's phone answers Carol's call with a transfer naming Alice's device;
     * the peer service rings Carol into Alice's call from that device; Carol answers and joins, and
     * her tile shows on Alice's screen and takes the focus.
     */
    @Test
    fun aCallDuringACallIsTransferredIntoIt() {
        phones = TwoPhones().bobOnline()
        val carol = phones.OtherPhone("Carol").online()
        phones.aliceOnline()
        val (call, session) = inCall()
        val me = phones.alice.me.deviceId
        val pushed = answersTo(carol, 2)
        assertEquals(listOf("reject", "call"), pushed.map { it.getString("event") })
        assertEquals(me, pushed[0].getJSONObject("metadata").getJSONObject("transfer").getString("device_id"))
        assertEquals(listOf(session, me), listOf(pushed[1].getString("uid"), pushed[1].getString("caller")))

        carol.joins(carol.answers(session).response.getJSONObject("room").getString("token"))
        waitUntil("Carol's tile on Alice's screen") { Screen.has(call.get().window.decorView, "Carol") }
        val focus = MeetingTest.callViewModelOf(call.get()).stateHolder
        waitUntil("Carol's tile in focus") { focus.getFocusedId() == carol.device.deviceId }
    }

    /**
     * After a call with Bob that Alice hung up, Alice calls Bob, who is in a new call with Carol:
     * Bob's phone rejects with a transfer naming his device, the peer service rings Alice into
     * Bob's new call from that device, both pushes reach her phone together, and her outgoing
     * screen answers it by itself and opens the call screen in that call's room with Bob's tile.
     */
    @Test
    fun aCallTheCalleeTransfersIsAnsweredIntoHisCall() {
        phones = TwoPhones().bobOnline()
        val carol = phones.OtherPhone("Carol").online()
        phones.aliceOnline()
        val bob = phones.bob
        val earlier = inCall().first
        earlier.get().findViewById<View>(R.id.fragment_video_call_hangup).performClick()
        waitUntil("the earlier call ended") { earlier.get().isFinishing }
        earlier.pause().stop().destroy()
        val bobsCall = phones.result<OutgoingCall> { bob.peerCallClient.makeCall(carol.device.deviceId, "call-" + System.nanoTime(), 30, false, JSONObject(), it) }
        val session = bobsCall.response.getString("uid")
        carol.joins(carol.answers(session).response.getJSONObject("room").getString("token"))
        bob.joins(bobsCall.response.getJSONObject("room").getString("token"))
        waitUntil("Bob and Carol in the room") { "onPeerConnected" in bob.roomEvents }

        val outgoing = callBob()
        var ringing = emptyList<JSONObject>()
        waitUntil("Alice's call at Bob's") { bob.pushes().filter { it.getString("event") == "call" }.also { ringing = it }.isNotEmpty() }
        val transfer = JSONObject().put("device_id", bob.device.deviceId).put("koicode", bob.device.deviceCode).put("name", "Bob")
        phones.result<Void?> {
            bob.peerCallClient.reject(ringing.single().getString("uid"), JSONObject().put("requestType", RejectType.P2P.ordinal)
                .put("state", RejectState.TRANSFER.ordinal).put("transfer", transfer), it)
        }
        waitUntil("the call screen") { phones.alicePushes(); shadowOf(outgoing.get()).peekNextStartedActivity() != null }
        val started = shadowOf(outgoing.get()).nextStartedActivity
        assertEquals(session, started.getStringExtra("extra_session"))
        assertEquals(listOf("answer" to session), bob.pushes().map { it.getString("event") to it.getString("uid") })
        val videoCall = phones.launch(VideoCallActivity::class.java, started.also { outgoing.pause() })
        outgoing.stop().destroy()
        waitUntil("Bob's tile on Alice's screen") { Screen.has(videoCall.get().window.decorView, "Bob") }
    }

    /** Alice calls Bob from the main screen: the outgoing call screen opens and places the call. */
    private fun callBob(): ActivityController<CallingActivity> {
        val bob = phones.bob.device
        phones.main.startCall(CalleeData(bob.deviceId, "Bob", bob.deviceCode, "KOIMEETER_ANDROID", "", "", ""))
        return phones.launch(CallingActivity::class.java, shadowOf(phones.main).nextStartedActivity)
    }

    /** [from] calls Alice, and her phone answers: the first [count] pushes [from] gets back. */
    private fun answersTo(from: TwoPhones.OtherPhone, count: Int = 1): List<JSONObject> {
        val uid = calls(from).response.getString("uid")
        val got = mutableListOf<JSONObject>()
        waitUntil("Alice's answer at ${from.name}'s") { phones.alicePushes(); got += from.pushes(); got.size >= count }
        assertEquals(uid, got[0].getString("uid"))
        return got
    }

    /** Alice answers Bob's call, and both sides meet in the call's room. */
    private fun inCall(): Pair<ActivityController<VideoCallActivity>, String> {
        val (calling, session) = ring()
        val videoCall = phones.launch(VideoCallActivity::class.java, answer(calling).also { calling.pause() })
        calling.stop().destroy()
        phones.bob.joins(bobCall.response.getJSONObject("room").getString("token"))
        waitUntil("both in the room") {
            "onPeerConnected" in phones.bob.roomEvents && Screen.has(videoCall.get().window.decorView, "Bob")
        }
        return videoCall to session
    }

    /** Alice taps answer on the incoming call screen [calling], then [asked]: it starts the video call screen, whose intent this returns. */
    private fun answer(calling: ActivityController<CallingActivity>, asked: () -> Unit = {}): Intent {
        calling.get().findViewById<View>(R.id.incoming_answer).performClick()
        asked()
        waitUntil("the video call screen") { shadowOf(calling.get()).peekNextStartedActivity() != null }
        return shadowOf(calling.get()).nextStartedActivity.also {
            assertEquals(VideoCallActivity::class.java.name, it.component!!.className)
        }
    }

    companion object {
        /** The system's permission dialog over [screen]: it pauses the screen, Alice grants what it asked but [denied], and the screen resumes. */
        fun grantAsked(screen: ActivityController<CallingActivity>, denied: String? = null) {
            SignedIn.idle()
            shadowOf(screen.get()).nextStartedActivity // the dialog
            screen.pause()
            val asked = shadowOf(screen.get()).lastRequestedPermission
            shadowOf(screen.get().application).grantPermissions(*asked.requestedPermissions.filter { it != denied }.toTypedArray())
            screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, asked.requestedPermissions
                .map { if (it == denied) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }.toIntArray())
            screen.resume()
        }
    }

    /** Bob calls Alice: the push reaches her phone and opens the incoming call screen. */
    private fun ring(): Pair<ActivityController<CallingActivity>, String> {
        bobCall = calls(phones.bob)
        var started: Intent? = null
        waitUntil("the incoming call screen") { phones.alicePushes(); started = shadowOf(phones.app).nextStartedActivity; started != null }
        return phones.launch(CallingActivity::class.java, started) to bobCall.response.getString("uid")
    }

    /** [from] calls Alice's phone, as the app's own outgoing call does. */
    private fun calls(from: TwoPhones.OtherPhone): OutgoingCall = phones.result {
        from.peerCallClient.makeCall(phones.alice.me.deviceId, "call-" + System.nanoTime(), 30, false, JSONObject()
            .put("extra_host", from.device.deviceId).put("extra_partner_name", from.name).put("extra_partner_code", from.device.deviceCode), it)
    }

    private fun history(session: String) =
        runBlocking { phones.alice.repository.getLocalHistory().first().filter { it.session == session }.map { it.status } }
}
