package com.zendavel.koimeeter.settings

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import app.binding.AdvancedSettingsBinding
import app.binding.UserProfileBinding
import app.connectivity.AccountSettingViewModel
import app.connectivity.AdvancedSettingViewModel
import app.connectivity.FeedbackViewModel
import app.contacts.AppPreferences
import app.data.Repository
import app.feedback.FeedbackRemoteDataSource
import app.feedback.RemoteDataSource
import app.local.dao.LocalDataSource
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.KoiMeeterDatabase
import com.zendavel.koimeeter.data.source.remote.ApiService
import com.zendavel.koimeeter.data.source.remote.AuthApiService
import com.zendavel.koimeeter.dialog.MessageDialog
import com.zendavel.koimeeter.videocall.p2p.SettingActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest
import java.util.Base64

/**
 * The settings screens against the stub servers at the system property koimeeter.server (started
 * by .ci/run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var preferences: AppPreferences

    @Before
    fun setUp() {
        preferences = AppPreferences.getInstance(context)
        preferences.clearPreferences()
    }

    @Test
    fun aRenamedAccountKeepsItsNewNameAndItsAvatarIsUploadedAndRemoved() {
        val viewModel = AccountSettingViewModel(RuntimeEnvironment.getApplication(), preferences, signedIn("Alice"))
        val binding = UserProfileBinding(object : DataBindingComponent {}, themedInflater()
            .inflate(R.layout.fragment_account_setting, null))
        binding.setViewModel(viewModel)
        binding.executePendingBindings()
        assertEquals("Alice", binding.inputOne.text.toString())
        binding.inputOne.setText("Bob")
        val photo = File(context.cacheDir, "avatar.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        viewModel.avatarUrl.value = Uri.fromFile(photo).toString()
        viewModel.updateAccountInfo()
        awaitMain { viewModel.updateSuccess.value == true }
        assertEquals("Bob", preferences.displayName)
        assertTrue(preferences.avatarGlobalUrl.startsWith("http"))

        viewModel.avatarUrl.value = null
        viewModel.updateAvatar()
        awaitMain { preferences.avatarGlobalUrl.isEmpty() }
    }

    @Test
    fun theRingtoneSwitchStoresRingtoneOff() {
        // As the app's binder mapper creates it for this layout (the app sets no component)
        val binding = AdvancedSettingsBinding(object : DataBindingComponent {}, themedInflater()
            .inflate(R.layout.fragment_system_advanced_setting, null))
        binding.setViewModel(AdvancedSettingViewModel(preferences))
        binding.executePendingBindings()
        assertTrue(binding.ringtoneSwitch.isChecked)

        binding.ringtoneSwitch.performClick()
        assertFalse(preferences.ringtoneEnabled)
        assertTrue(preferences.crashlyticsEnabled)
    }

    @Test
    fun aFeedbackCaseIsSentWithItsLogFileAndAnEmptyDescriptionIsRefused() {
        val viewModel = FeedbackViewModel(RuntimeEnvironment.getApplication(), preferences, signedIn("Alice"),
            FeedbackRemoteDataSource())
        viewModel.email.value = "alice@example.com"
        assertFalse(viewModel.validateInput())
        assertEquals(context.getString(R.string.meetersettings_feedback_msg_no_issue),
            viewModel.statusMessageLive.value!!.peekContent())

        viewModel.description.value = "No ringing on the tablet"
        assertTrue(viewModel.validateInput())
        viewModel.createCase()
        awaitMain { viewModel.submitSuccessEvent.value == true || viewModel.submitFailedLive.value == true }
        assertEquals(true, viewModel.submitSuccessEvent.value)
    }

    @Test
    fun fiveTapsOnTheImageTurnDeveloperModeOnAndFiveMoreTurnItOff() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = InfoFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        for (expected in listOf(true, false)) {
            repeat(5) { fragment.requireView().findViewById<View>(R.id.imageView6)!!.performClick() }
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("MessageDialog") as MessageDialog
            dialog.requireDialog().findViewById<View>(R.id.message_positive_button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expected, preferences.devMode)
        }
    }

    @Test
    fun aResolutionChosenInTheWebRtcSettingsIsStoredUnderRoomManagersKey() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content)
            as SettingActivity.SettingsFragment
        val resolution = fragment.findPreference<ListPreference>(context.getString(R.string.pref_resolution_key))!!
        val chosen = "VGA (640 x 480)"
        // What the list dialog does with the user's choice
        if (resolution.callChangeListener(chosen)) resolution.value = chosen

        assertEquals(chosen, resolution.summary)
        // RoomManager's preferences and key
        val roomPreferences = context.getSharedPreferences("com.zendavel.videocall.room.prefs", Context.MODE_PRIVATE)
        assertEquals(chosen, roomPreferences.getString(context.getString(R.string.pref_video_resolution_key), null))
    }

    /**
     * A Repository as MainApplication's user scope builds it, with a signed-in account and a new
     * KoiCode bound to this phone, stored as the sign-in screens store them.
     */
    private fun signedIn(name: String): Repository = runBlocking {
        LocalDataSource.clearInstance()
        KoiMeeterDatabase.resetDatabase(context)
        Repository.clearInstance()
        val database = KoiMeeterDatabase.getDatabase(context, preferences.koiCode)
        val repository = Repository.getOrCreate(
            RemoteDataSource(apiService = ApiService.create(), authApiService = AuthApiService.create(),
                appPreferences = preferences),
            LocalDataSource.getOrCreate(historyDao = database.historyDao, contactsDao = database.contactsDao))
        val verifier = "verifier-" + System.nanoTime()
        repository.fetchAccessToken(verifier, signIn(verifier), REDIRECT_URI).first()
        val bound = repository.bindDevice("fcm-token-${System.nanoTime()}", name).first().data!!.bindInfo
        preferences.deviceId = bound.deviceId
        preferences.koiCode = bound.deviceCode
        preferences.deviceToken = bound.deviceToken
        preferences.displayName = name
        repository
    }

    private fun signIn(verifier: String): String {
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val form = FormBody.Builder().add("email", "alice-${System.nanoTime()}@example.com").add("client_id", "")
            .add("redirect_uri", REDIRECT_URI).add("code_challenge", challenge)
            .add("code_challenge_method", "S256").build()
        val server = System.getProperty("koimeeter.server")!!
        val request = Request.Builder().url("$server/oauth/authorize").post(form).build()
        OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute().use {
            return Uri.parse(it.header("Location")).getQueryParameter("code")!!
        }
    }

    private fun themedInflater() = LayoutInflater.from(ContextThemeWrapper(context, R.style.AppTheme))

    /**
     * Runs the main looper, where the view models collect, until done holds (10 s at most).
     */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    companion object {
        const val REDIRECT_URI = "koimeeter://login"
    }
}
