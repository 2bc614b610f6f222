package com.zendavel.koimeeter.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.navigation.findNavController
import androidx.preference.ListPreference
import app.call.CallProtocol.FunctionType
import com.google.firebase.messaging.FirebaseMessaging
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.main.Screen
import com.zendavel.koimeeter.main.SignedIn
import com.zendavel.koimeeter.main.SignedIn.Companion.waitUntil
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.SettingActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The settings screens as a signed-in user opens them from MainActivity's drawer, against the stub
 * servers at the system property koimeeter.server (.ci/run starts them).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun stopApp() = stopKoin()

    /** J25: a new name typed on the account screen shows in the drawer header; a new photo is uploaded, then deleted. */
    @Test
    fun aRenamedAccountShowsItsNewNameInTheDrawerHeader() {
        val app = SignedIn("Alice")
        val main = app.launch().get()
        val screen = open(main, R.string.title_account_setting)
        waitUntil("my name") { Screen.has(screen, "Alice") }
        (Screen.find(screen, "Alice") as EditText).setText("Bob")
        photoMenu(screen, 0) // Choose photo
        // A photo picked in the gallery, then the crop screen
        val photo = File(main.cacheDir, "avatar.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)))
        val crop = Robolectric.buildActivity(CropImageActivity::class.java,
            shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        shadowOf(main).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        menu(main, R.id.next_item)
        waitUntil("back at the history") {
            main.findNavController(R.id.nav_host_fragment).currentDestination!!.id == R.id.historyFragment
        }

        drawer(main)
        assertEquals("Bob", main.binding.navView.getHeaderView(0).findViewById<TextView>(R.id.nav_header_name).text)
        assertTrue(app.preferences.avatarGlobalUrl.startsWith(SignedIn.server))

        open(main, R.string.title_account_setting)
        waitUntil("my name") { Screen.has(screen, "Bob") }
        photoMenu(screen, 1) // Delete
        menu(main, R.id.next_item)
        waitUntil("the photo deleted") { app.preferences.avatarGlobalUrl.isEmpty() }
    }

    /** J26: with the ringtone switched off, the next incoming call rings silently. */
    @Test
    fun theRingtoneSwitchSilencesTheNextCall() {
        val app = SignedIn("Alice")
        val main = app.launch().get()
        val screen = open(main, R.string.title_advanced_setting)
        screen.findViewById<View>(R.id.ringtone_switch)!!.performClick()
        assertFalse(app.preferences.ringtoneEnabled)
        assertTrue(app.preferences.crashlyticsEnabled)

        // A call from Bob, started as MessageHandleReceiver starts it
        val bob = app.bind("Bob")
        val call = Intent(main, CallingActivity::class.java)
            .putExtra("function_type", FunctionType.VIDEO_CALL_INCOMING).putExtra("extra_partner", bob.deviceId)
            .putExtra("extra_partner_name", "Bob").putExtra("extra_partner_code", bob.deviceCode)
            .putExtra("extra_session", "call-1").putExtra("extra_timeout", 30)
        val calling = Robolectric.buildActivity(CallingActivity::class.java, call).setup().get()
        SignedIn.idle()
        // A ringing CallingActivity plays through the music stream and follows the ringer mode
        assertFalse(calling.volumeControlStream == AudioManager.STREAM_MUSIC)
        assertFalse(shadowOf(app.application).registeredReceivers
            .any { it.intentFilter.hasAction(AudioManager.RINGER_MODE_CHANGED_ACTION) })
        calling.onBackPressedDispatcher.onBackPressed() // declined
        waitUntil("the call declined") { calling.isFinishing }
    }

    /**
     * J22: the connectivity test's push reaches this phone through the push server and the app's
     * messaging service, and the NAT test looks for a server-reflexive candidate; the result
     * dialog reports both.
     */
    @Test
    fun theConnectivityTestReportsThePushAndTheNatResults() {
        val app = SignedIn("Alice")
        val main = app.launch().get()
        // The check-in on resume gives the server this phone's push token
        val devices = Request.Builder().url("${SignedIn.server}/v1.2/device")
            .header("Authorization", "Bearer " + app.preferences.accessToken).build()
        waitUntil("the check-in") {
            OkHttpClient().newCall(devices).execute().use { it.body!!.string() }.contains(FirebaseMessaging.getInstance().token.result)
        }
        val screen = open(main, R.string.title_connectivity_test)
        screen.findViewById<View>(R.id.start_test)!!.performClick()
        SignedIn.idle()
        waitUntil("the push") { FirebaseMessaging.getInstance().fetchPushes(main) > 0 }
        // No STUN server answers at the stub server's STUN address, so the NAT test reports a
        // firewall once the engine ends gathering (about 40 s); the main looper's clock stands
        // still meanwhile, so the test's own 30 s timeout can't give that result
        waitUntil("the NAT result", 60, step = { shadowOf(Looper.getMainLooper()).idle() }) {
            Screen.dialogShows(main.getString(R.string.localized_firewall_warn))
        }

        assertFalse(Screen.dialogShows(main.getString(R.string.localized_notification_warn)))
    }

    /** J23: a case is created with the log file attached; an empty description is refused. */
    @Test
    fun aFeedbackCaseIsCreatedAndAnEmptyDescriptionIsRefused() {
        val app = SignedIn("Alice")
        val main = app.launch().get()
        val screen = open(main, R.string.title_feedback)
        val (email, description) = Screen.all(screen).filterIsInstance<EditText>()
        email.setText("alice@example.com")
        menu(main, R.id.send_item)
        assertTrue(Screen.dialogShows(main.getString(R.string.meetersettings_feedback_msg_no_issue)))
        Screen.tap(Screen.dialog(), main.getString(android.R.string.ok))

        description.setText("No ringing on the tablet")
        menu(main, R.id.send_item)
        waitUntil("the case") { Screen.dialogShows(main.getString(R.string.meetersettings_feedback_message)) }
    }

    /** J24: About shows the manifest's version; five taps on its image turn developer mode on, five more turn it off. */
    @Test
    fun fiveTapsOnTheImageTurnDeveloperModeOnAndFiveMoreTurnItOff() {
        val app = SignedIn("Alice")
        val main = app.launch().get()
        val screen = open(main, R.string.title_info)
        assertTrue(Screen.has(screen, main.packageManager.getPackageInfo(main.packageName, 0).versionName!!))
        for (expected in listOf(true, false)) {
            repeat(5) { screen.findViewById<View>(R.id.imageView6)!!.performClick() }
            SignedIn.idle()
            Screen.dialog().findViewById<View>(R.id.message_positive_button)!!.performClick()
            SignedIn.idle()
            assertEquals(expected, app.preferences.devMode)
        }
    }

    /** J27: a resolution chosen in the WebRTC settings is what RoomManager reads. */
    @Test
    fun aResolutionChosenInTheWebRtcSettingsIsStoredUnderRoomManagersKey() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content)
            as SettingActivity.SettingsFragment
        val resolution = fragment.findPreference<ListPreference>(activity.getString(R.string.pref_resolution_key))!!
        val chosen = "VGA (640 x 480)"
        // What the list dialog does with the user's choice
        if (resolution.callChangeListener(chosen)) resolution.value = chosen

        assertEquals(chosen, resolution.summary)
        // RoomManager's preferences and key
        val roomPreferences = activity.getSharedPreferences("com.zendavel.videocall.room.prefs", Context.MODE_PRIVATE)
        assertEquals(chosen, roomPreferences.getString(activity.getString(R.string.pref_video_resolution_key), null))
    }

    /** Opens the drawer (without its animation, which runs only while views are drawn). */
    private fun drawer(main: MainActivity) {
        main.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        SignedIn.idle()
    }

    /** Opens a settings screen by its item in the drawer; returns the screen. */
    private fun open(main: MainActivity, title: Int): View {
        drawer(main)
        Screen.tap(main.binding.navView, main.getString(title))
        // The drawer's closing animation, run to its end
        main.binding.drawerLayout.closeDrawer(GravityCompat.START, false)
        SignedIn.idle()
        return main.binding.root
    }

    /** Taps the toolbar's menu item [id]. */
    private fun menu(main: MainActivity, id: Int) {
        shadowOf(main).clickMenuItem(id)
        SignedIn.idle()
    }

    /** Taps the account screen's camera button, then the [item] of its menu. */
    private fun photoMenu(screen: View, item: Int) {
        screen.findViewById<View>(R.id.select_user_image)!!.performClick()
        SignedIn.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
    }
}
