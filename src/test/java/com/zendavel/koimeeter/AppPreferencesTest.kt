/*
 * Checks that clearPreferences reports success and that, afterwards, koiCode, ringtoneEnabled,
 * crashlyticsEnabled and preSelectedCountry read back their defaults instead of the values just
 * set.
 */
package com.zendavel.koimeeter

import org.robolectric.RuntimeEnvironment
import app.contacts.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppPreferencesTest {

    @Test
    fun clearingThePreferencesBringsBackTheDefaultsThatTheJobsReadFirst() {
        val prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication())
        prefs.koiCode = "12345678"
        prefs.ringtoneEnabled = false
        prefs.preSelectedCountry = "Taiwan"

        assertTrue(prefs.clearPreferences())

        assertEquals("", prefs.koiCode)
        assertTrue(prefs.ringtoneEnabled)
        // crashlyticsEnabled is not set before the clear; it is checked for its default as well.
        assertTrue(prefs.crashlyticsEnabled)
        assertEquals("N/A", prefs.preSelectedCountry)
    }
}
