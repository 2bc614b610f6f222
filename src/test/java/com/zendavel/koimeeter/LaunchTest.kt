package com.zendavel.koimeeter

import android.os.Looper
import app.contacts.AppPreferences
import app.data.Repository
import com.zendavel.koimeeter.login.LoginActivity
import com.zendavel.koimeeter.main.SignedIn.Companion.network
import login.LoginViewModel
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J1: the launcher, run with the manifest's MainApplication and its Koin module. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    // the preferences object is a singleton that outlives a test
    @Before
    fun freshPreferences() {
        AppPreferences.getInstance(app).clearPreferences()
    }

    // MainApplication starts Koin, which is global to the JVM that runs every test
    @After
    fun stopTheKoinOfThisApplication() = stopKoin()

    private fun launchAndWait() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun aFreshInstallOpensTheUserScopeAndGoesToSignIn() {
        AppPreferences.getInstance(app).koiCode = "12345678"
        network(internet = true)
        launchAndWait()
        // the launcher's scope call made the user scope, whose Repository the module's view models take
        assertNotNull(app.getKoin().getScope("12345678").get<Repository>())
        assertNotNull(app.getKoin().get<LoginViewModel>())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSignedInDeviceGoesToTheMainScreen() {
        AppPreferences.getInstance(app).apply { accessToken = "access"; deviceToken = "device" }
        network(internet = true)
        launchAndWait()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutNetworkNothingOpens() {
        network(internet = false)
        launchAndWait()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
