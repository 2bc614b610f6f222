/*
 * Drives LoginActivity against the stub servers. Each test builds the activity and calls signIn,
 * which posts the sign-in form over HTTP and hands the server's redirect to the WebView's client.
 * It then calls waitFor, which runs the main looper until a navigation destination, dialog,
 * started activity or view turns up. Helpers read state through Robolectric shadows and the nav
 * host's fragment managers rather than the screen's own code. AppPreferences is cleared before
 * each test and Koin is stopped after it, because both outlive a single test.
 */
package com.zendavel.koimeeter.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.contacts.AppPreferences
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.zendavel.koimeeter.R
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.util.Base64

/**
 * Sign-in, picking a KoiCode and creating one (jobs J2 to J4), from LoginActivity on, against the
 * stub servers at the system property koimeeter.server (.ci/run starts them). The sign-in page
 * itself is a plain form, which Robolectric's WebView does not run: the test posts it as the page
 * would and hands the redirect to the login screen's WebViewClient.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * The property must be set: the !! fails construction of the test class otherwise.
     */
    private val server = System.getProperty("koimeeter.server")!!
    /**
     * Redirects are not followed, so the Location header of the authorize POST can be read: signIn
     * hands it to the WebViewClient, and accessToken takes the code from it.
     */
    private val http = OkHttpClient.Builder().followRedirects(false).build()

    /** A fresh install: AppPreferences is one instance for the whole test run. */
    @Before
    fun clearPreferences() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).clearPreferences()
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun signingInToAnAccountWithoutKoiCodesOpensTheCreateScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // lastLoadedUrl is the authorize URL the login screen loaded. Its query is cleared so that
        // only the endpoint is compared, and then the PKCE method is checked.
        val page = Uri.parse(shadowOf(webView(activity)).lastLoadedUrl)
        assertEquals("$server/oauth/authorize", page.buildUpon().clearQuery().build().toString())
        assertEquals("S256", page.getQueryParameter("code_challenge_method"))
        // A plain GET of that same URL must get a 200, showing that the server accepts the query
        // the screen built.
        assertEquals(200, http.newCall(Request.Builder().url(page.toString()).build()).execute().use { it.code })

        // nanoTime makes the email unique, so the account is new on the shared server and has no
        // KoiCodes.
        signIn(activity, "new-${System.nanoTime()}@example.com")

        waitFor("the create screen") { destination(activity) == R.id.createKoiCodeFragment }
        // A stored access token shows the code exchange after the redirect completed.
        assertTrue(AppPreferences.getInstance(activity).accessToken.isNotEmpty())
    }

    @Test
    fun pickingAKoiCodeOfTheAccountRebindsItToThisPhone() {
        val email = "owner-${System.nanoTime()}@example.com"
        // The KoiCode is created on the server before the app signs in, so the list screen has one
        // row to show; result holds its device_code and token.
        val device = JSONObject(http.newCall(Request.Builder().url("$server/v1.2/device")
            .header("Authorization", "Bearer " + accessToken(email))
            .post("""{"info":{"device_type":"KOIMEETER_ANDROID","display_name":"Kitchen"}}"""
                .toRequestBody("application/json".toMediaType()))
            .build()).execute().use { it.body!!.string() }).getJSONObject("result")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        signIn(activity, email)
        waitFor("the list of KoiCodes") { destination(activity) == R.id.listKoiCodeFragment }

        // The row is awaited because the RecyclerView has no view holder at position 0 until the
        // list has been loaded and laid out.
        val row = waitFor("the KoiCode's row") {
            activity.requireViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)?.itemView
        }
        assertTrue(texts(row).contains(device.getString("device_code")))
        row.performClick()
        // The confirmation is found by its tag in the nav host's child fragment manager; its
        // positive button confirms the choice.
        waitFor("the confirmation") { dialog(activity, "MessageDialog") }.dialog!!
            .requireViewById<View>(R.id.message_positive_button).performClick()

        waitFor("the main screen") { startedActivity(activity) == MAIN_SCREEN }
        val preferences = AppPreferences.getInstance(activity)
        assertEquals(device.getString("device_code"), preferences.koiCode)
        // The stored device token must differ from the one returned at creation, so the phone
        // holds a token of its own after picking.
        assertNotEquals(device.getString("token"), preferences.deviceToken)
    }

    @Test
    fun aNewKoiCodeTakesTheTypedNameAndPhotoAndOpensTheMainScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        signIn(activity, "creator-${System.nanoTime()}@example.com")
        waitFor("the create screen") { destination(activity) == R.id.createKoiCodeFragment }
        // singleOrNull yields null until there is exactly one EditText in the tree, so the wait
        // also covers the field not being there yet.
        val name = waitFor("the name field") {
            views(activity.window.decorView).filterIsInstance<EditText>().singleOrNull()
        }

        // An empty name must stop the next step: the field shows the error string, and even after
        // idling no activity has been started.
        name.setText("")
        shadowOf(activity).clickMenuItem(R.id.next_item)
        assertEquals(activity.getString(R.string.setup_specify_name), name.error)
        idle()
        assertNull(shadowOf(activity).peekNextStartedActivity())

        // A photo from the gallery, through the cropper
        activity.requireViewById<View>(R.id.photo_button).performClick()
        // Position 1 of the bottom menu is taken as the gallery item; the first view in that row
        // with a click listener gets the click.
        val gallery = waitFor("the photo menu") {
            dialog(activity, "BottomMenuDialog")?.view?.findViewById<RecyclerView>(R.id.recycler_view_menu)
                ?.findViewHolderForAdapterPosition(1)?.itemView
        }
        views(gallery).first { it.hasOnClickListeners() }.performClick()
        val picked = Uri.parse("content://media/external/images/media/1")
        // Four bytes are registered as the content at the picked URI, so whatever reads that URI
        // gets data.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(-1, -40, -1, -39)))
        returnResult(activity, Intent().setData(picked))
        // peek leaves the crop request queued, so the returnResult call two lines down takes that
        // same request with next and answers it with the cropper's result.
        val crop = shadowOf(activity).peekNextStartedActivityForResult().intent
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        returnResult(activity, shadowOf(cropper).resultIntent)

        name.setText("Living room")
        shadowOf(activity).clickMenuItem(R.id.next_item)

        waitFor("the main screen") { startedActivity(activity) == MAIN_SCREEN }
        val preferences = AppPreferences.getInstance(activity)
        assertEquals("Living room", preferences.displayName)
        // The URL is used as the assertion message, so a failure shows what was stored.
        assertTrue(preferences.avatarGlobalUrl, preferences.avatarGlobalUrl.contains("/v1.2/device/${preferences.deviceId}/avatar/"))
    }

    /** What the user does on the sign-in page the login screen opened: the server redirects back. */
    private fun signIn(activity: Activity, email: String) {
        val webView = webView(activity)
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        val form = FormBody.Builder().add("email", email)
        // Every query parameter from the page's URL is posted back along with the email, so the
        // server sees the same client request the login screen made.
        for (name in page.queryParameterNames) form.add(name, page.getQueryParameter(name)!!)
        val redirect = http.newCall(Request.Builder().url("$server/oauth/authorize").post(form.build()).build())
            .execute().use { Uri.parse(it.header("Location")!!) }
        // The redirect is passed as a main-frame GET redirect, and the assertion requires the
        // client to take it over (return true) rather than leave it to the WebView.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
    }

    /** An account's access token, signed in over HTTP. */
    private fun accessToken(email: String): String {
        val verifier = "verifier-${System.nanoTime()}"
        // The challenge is the SHA-256 of the verifier in unpadded base64url, as S256 requires;
        // the verifier itself is sent only to the token endpoint below.
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        // The redirect URI must match at both endpoints. Only the code is read from the Location
        // header, so nothing has to handle this scheme.
        val redirectUri = "test://signed-in"
        val code = http.newCall(Request.Builder().url("$server/oauth/authorize").post(FormBody.Builder()
            .add("email", email).add("redirect_uri", redirectUri).add("code_challenge", challenge)
            .add("code_challenge_method", "S256").build()).build())
            .execute().use { Uri.parse(it.header("Location")).getQueryParameter("code")!! }
        // Exchanges the code for tokens with the same verifier and redirect URI, and keeps
        // access_token only.
        return JSONObject(http.newCall(Request.Builder().url("$server/oauth/token").post(FormBody.Builder()
            .add("grant_type", "authorization_code").add("code", code).add("code_verifier", verifier)
            .add("redirect_uri", redirectUri).build()).build())
            .execute().use { it.body!!.string() }).getString("access_token")
    }

    private fun webView(activity: Activity): WebView = activity.requireViewById(R.id.webView)

    private fun navHost(activity: Activity) = (activity as LoginActivity).supportFragmentManager
        .findFragmentById(R.id.nav_login_host_fragment) as NavHostFragment

    /**
     * This is null until the graph has a destination, which keeps waitFor looping.
     */
    private fun destination(activity: Activity) = navHost(activity).navController.currentDestination?.id

    private fun dialog(activity: Activity, tag: String) =
        navHost(activity).childFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun startedActivity(activity: Activity) =
        shadowOf(activity).peekNextStartedActivity()?.component?.className

    /** Answers the activity the screen started last for a result. */
    private fun returnResult(activity: Activity, data: Intent?) {
        // nextStartedActivityForResult removes the request it returns, so each call answers the
        // oldest request still unanswered.
        val request = waitFor("a request for a result") { shadowOf(activity).nextStartedActivityForResult }
        // The result is delivered as RESULT_OK and matched to the request by its intent; idle lets
        // the screen's result handler run.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        idle()
    }

    /**
     * Pre-order walk: the view first, then each child's subtree in child order, for any depth.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [value] is not null or false (the servers answer on other threads). */
    private fun <T : Any> waitFor(what: String, value: () -> T?): T {
        // Gives up after 15 seconds, checks after each idle, and sleeps 20 ms between tries so the
        // server threads can post back.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            idle()
            // A Boolean false counts as not ready, like null, so predicates and lookups can share
            // this loop; any other value, true included, is returned.
            value()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * A string because startedActivity compares the started component's class name.
         */
        const val MAIN_SCREEN = "com.zendavel.koimeeter.MainActivity"
    }
}
