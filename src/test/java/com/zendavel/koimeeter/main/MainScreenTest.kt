package com.zendavel.koimeeter.main

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import app.contacts.AppPreferences
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import com.zendavel.koimeeter.login.LoginActivity
import com.zendavel.koimeeter.main.SignedIn.Companion.waitUntil
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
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

/**
 * The main screen as a signed-in user meets it, against the stub servers at the system property
 * koimeeter.server (.ci/run starts them).
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @After
    fun stopApp() = stopKoin()

    /**
     * J5, J6: on resume the phone checks in with its FCM token; the drawer's log-out returns to
     * sign-in in a cleared task and signs the account's access token out on the server.
     */
    @Test
    fun checksInToTheCloudAndLogsOutFromTheDrawer() {
        val app = SignedIn("Alice")
        val main = app.launch().get()
        val token = FirebaseMessaging.getInstance().token.result
        waitUntil("the check-in") { myDevice(app.preferences).getJSONObject("info").getString("reg_id") == token }
        val accessToken = app.preferences.accessToken

        main.binding.navView.getHeaderView(0).findViewById<View>(R.id.button_logout)!!.performClick()
        SignedIn.idle()
        Screen.tap(Screen.dialog(), main.getString(R.string.logout_alert_confirm))
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // in a new task that clears the signed-in screens, which CLEAR_TASK alone does not do
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertEquals("", app.preferences.koiCode)
        waitUntil("the sign-out") { accountAnswers(accessToken) == 401 }
    }

    /** J5: when my KoiCode is bound on another phone, the next check-in logs me out (and signs my token out). */
    @Test
    fun logsOutWhenMyKoiCodeIsSignedInOnAnotherPhone() {
        val app = SignedIn("Alice")
        val main = app.launch()
        app.bindMyKoiCodeOnAnotherPhone()
        main.pause().resume()
        val notice = main.get().getString(R.string.dialog_msg_koicode_signed_in_other_device)
        waitUntil("the notice") { Screen.dialogShows(notice) }
        val accessToken = app.preferences.accessToken
        Screen.tap(Screen.dialog(), main.get().getString(R.string.meetersettings_close))
        assertEquals(LoginActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
        assertEquals("", app.preferences.deviceToken)
        waitUntil("the sign-out") { accountAnswers(accessToken) == 401 }
    }

    /**
     * J7, J8: the calls kept in history are listed; on the edit screen one row is picked, its caller
     * added to the contacts, and the row deleted.
     */
    @Test
    fun historyRowsAreListedAndOneIsDeleted() {
        val app = SignedIn("Alice")
        val bob = app.bind("Bob")
        val carol = app.bind("Carol")
        runBlocking {
            // As the call screens keep a call: the partner is known by device id only
            for (partner in listOf(bob, carol)) {
                app.repository.saveHistory(History(session = partner.deviceId, time = System.currentTimeMillis().toString(),
                    partner = partner.deviceId, action = History.ACTION_MAKE_CALL, status = History.STATUS_ANSWERED)).collect {}
            }
        }
        val main = app.launch().get()
        val screen = main.binding.root
        waitUntil("the history rows") { Screen.has(screen, "Bob") && Screen.has(screen, "Carol") }

        menu(main, R.id.edit_item)
        Screen.tap(screen, "Bob")
        menu(main, R.id.more_item)
        waitUntil("the menu") { Screen.dialogShows(main.getString(R.string.recents_add)) }
        Screen.tap(Screen.dialog(), main.getString(R.string.recents_add))
        waitUntil("Bob in the contacts") { runBlocking { app.repository.checkKoiCode(bob.deviceCode).first() } }

        menu(main, R.id.more_item)
        waitUntil("the menu") { Screen.dialogShows(main.getString(R.string.recents_delete)) }
        Screen.tap(Screen.dialog(), main.getString(R.string.recents_delete))
        waitUntil("Bob's row deleted") {
            runBlocking { app.repository.getLocalHistory().first().map { it.partnerName } } == listOf("Carol")
        }
        assertFalse(Screen.has(screen, "Bob"))
    }

    /** J14, J13: one contact added by typing its KoiCode, one by holding its QR code to the camera. */
    @Test
    fun contactsAreAddedByKoiCodeAndByQrCode() {
        val app = SignedIn("Alice")
        val bob = app.bind("Bob")
        val carol = app.bind("Carol")
        shadowOf(app.application).grantPermissions(Manifest.permission.CAMERA)
        val main = app.launch().get()
        val screen = main.binding.root
        screen.findViewById<View>(R.id.contactsFragment)!!.performClick()
        SignedIn.idle()

        menu(main, R.id.edit_item)
        Screen.tap(Screen.dialog(), main.getString(R.string.contacts_add_menu_add_koicode))
        screen.findViewById<EditText>(R.id.edit_koicode)!!.run {
            setText(bob.deviceCode)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        waitUntil("Bob found") { Screen.has(screen, "Bob") }
        Screen.tap(screen, main.getString(R.string.label_add))
        waitUntil("Bob added") { Screen.dialogShows(main.getString(R.string.scan_add_success, "Bob")) }
        Screen.tap(Screen.dialog(), main.getString(android.R.string.ok))
        main.onBackPressedDispatcher.onBackPressed()
        SignedIn.idle()

        menu(main, R.id.edit_item)
        Screen.tap(Screen.dialog(), main.getString(R.string.contacts_add_menu_add_qrcode))
        val camera = Screen.all(screen).filterIsInstance<QRCodeReaderView>().single()
        assertTrue(camera.decodeFrame(qrCode("https://www.vendor.example?koicode=" + carol.deviceCode)))
        waitUntil("Carol found") { Screen.dialogShows("Carol") }
        Screen.tap(Screen.dialog(), main.getString(R.string.label_add))
        waitUntil("Carol added") { Screen.dialogShows(main.getString(R.string.scan_add_success, "Carol")) }

        assertEquals(listOf("Bob", "Carol"),
            runBlocking { app.repository.getLocalContacts().first().map { it.displayName }.sorted() })
    }

    /** J9, J10: a contact is renamed, the contacts are searched, and one is deleted. */
    @Test
    fun contactsAreRenamedSearchedAndOneIsDeleted() {
        val app = SignedIn("Alice")
        runBlocking {
            // As the add screens keep a contact they found
            for (name in listOf("Bob", "Carol")) {
                val found = app.repository.searchDevice(app.bind(name).deviceCode).first().data!!.result.single()
                app.repository.saveContact(found.toContacts()).first()
            }
        }
        val main = app.launch().get()
        val screen = main.binding.root
        screen.findViewById<View>(R.id.contactsFragment)!!.performClick()
        waitUntil("the contacts") { Screen.has(screen, "Bob") && Screen.has(screen, "Carol") }

        Screen.longTap(screen, "Bob")
        screen.findViewById<EditText>(R.id.customize_name)!!.setText("Bobby")
        menu(main, R.id.next_item)
        waitUntil("the new name in the list") { screen.findViewById<View>(R.id.customize_name) == null && Screen.has(screen, "Bobby") }

        menu(main, R.id.search_item)
        (main.binding.toolbar.menu.findItem(R.id.action_search).actionView as SearchView).setQuery("bob", false)
        waitUntil("the search") { Screen.has(screen, "Bobby") && !Screen.has(screen, "Carol") }
        main.onBackPressedDispatcher.onBackPressed()
        SignedIn.idle()

        menu(main, R.id.edit_item)
        Screen.tap(Screen.dialog(), main.getString(R.string.menu_edit))
        Screen.tap(screen, "Carol")
        menu(main, R.id.delete_item)
        waitUntil("Carol deleted") {
            runBlocking { app.repository.getLocalContacts().first().map { it.customizeName.ifEmpty { it.displayName } } } == listOf("Bobby")
        }
    }

    /**
     * J12 (dialpad), J11: a KoiCode keyed in on the dialpad finds its contact and places the call;
     * the header's QR button shows my KoiCode as a QR code.
     */
    @Test
    fun theDialpadFindsACodeAndTheQrDialogShowsMine() {
        val app = SignedIn("Alice")
        val bob = runBlocking {
            app.repository.searchDevice(app.bind("Bob").deviceCode).first().data!!.result.single()
                .also { app.repository.saveContact(it.toContacts()).first() }
        }
        app.readyToCall()
        val main = app.launch().get()
        val screen = main.binding.root
        screen.findViewById<View>(R.id.dialpadFragment)!!.performClick()
        SignedIn.idle()

        // Only the lookup of the current text names a contact: a pasted code names Bob, and once the
        // field is emptied, a change to the contacts names nobody
        val input = screen.findViewById<EditText>(R.id.number_input)!!
        input.setText(bob.deviceCode)
        waitUntil("the pasted code's contact") { Screen.has(screen, "Bob") }
        input.setText("")
        SignedIn.idle()
        runBlocking { app.repository.updateContacts(bob.toContacts()).first() }
        val end = System.currentTimeMillis() + 1000
        waitUntil("the contacts change") { System.currentTimeMillis() > end }
        assertFalse(Screen.has(screen, "Bob"))

        for (digit in bob.deviceCode) {
            screen.findViewById<View>(main.resources.getIdentifier("btn_digit$digit", "id", main.packageName))!!.performClick()
            SignedIn.idle()
        }
        waitUntil("the contact's name") { Screen.has(screen, "Bob") }
        screen.findViewById<View>(R.id.btn_call)!!.performClick()
        waitUntil("the call") { shadowOf(main).peekNextStartedActivity() != null }
        val call = shadowOf(main).nextStartedActivity
        assertEquals(CallingActivity::class.java.name, call.component!!.className)
        assertEquals(listOf(bob.deviceId, bob.deviceCode),
            listOf(call.getStringExtra("extra_partner"), call.getStringExtra("extra_partner_code")))

        Screen.all(screen).single { it.contentDescription == main.getString(R.string.label_my_qrcode) }.performClick()
        waitUntil("the QR code") { Screen.dialogShows("Alice") }
        val qr = (Screen.dialog().findViewById<ImageView>(R.id.qrcode_image)!!.drawable as BitmapDrawable).bitmap
        assertEquals("https://www.vendor.example?koicode=" + app.preferences.koiCode, read(qr))
    }

    private fun read(image: Bitmap): String {
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))).text
    }

    /** Taps the toolbar's menu item [id]. */
    private fun menu(main: MainActivity, id: Int) {
        shadowOf(main).clickMenuItem(id)
        SignedIn.idle()
    }

    /** A camera frame showing a QR code of [text]. */
    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        return Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 300) for (y in 0 until 300) setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    /** The HTTP status with which the server answers [accessToken] on the account's own record. */
    private fun accountAnswers(accessToken: String): Int {
        val request = Request.Builder().url("${SignedIn.server}/v1.2/me").header("Authorization", "Bearer $accessToken").build()
        return OkHttpClient().newCall(request).execute().use { it.code }
    }

    /** My device as the server's device list has it. */
    private fun myDevice(preferences: AppPreferences): JSONObject {
        val request = Request.Builder().url("${SignedIn.server}/v1.2/device")
            .header("Authorization", "Bearer " + preferences.accessToken).build()
        OkHttpClient().newCall(request).execute().use {
            val devices = JSONObject(it.body!!.string()).getJSONArray("result")
            return (0 until devices.length()).map { i -> devices.getJSONObject(i) }
                .single { d -> d.getString("device_id") == preferences.deviceId }
        }
    }
}
