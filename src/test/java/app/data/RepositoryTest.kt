/*
 * Runs one sign-in-to-history path of Repository against the stub servers, under Robolectric with
 * a plain Application. The companion's userScopeRepository wipes the singletons (preferences,
 * local data source, database and repository) before it builds a new Repository, so each test
 * starts from an empty user. The test then signs in, binds a device, finds that device by its
 * code, forces a token refresh, and checks the contact and call rows kept locally.
 */
package app.data

import app.contacts.AppPreferences
import com.zendavel.koimeeter.main.SignedIn
import app.feedback.RemoteDataSource
import app.local.dao.LocalDataSource
import com.zendavel.koimeeter.data.source.local.KoiMeeterDatabase
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.data.source.remote.ApiService
import com.zendavel.koimeeter.data.source.remote.AuthApiService
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Against the stub servers at the system property koimeeter.server (started by .ci/run).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RepositoryTest {

    @Test
    fun aNewKoiCodeIsFoundBySearchAndItsContactAndCallAreKeptInRoom() = runBlocking {
        val preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication())
        val repository = userScopeRepository()

        // The nanoTime suffix keeps runs from reusing one verifier.
        val verifier = "verifier-" + System.nanoTime()
        val tokens = repository.fetchAccessToken(verifier, SignedIn.signIn(verifier), SignedIn.REDIRECT_URI).first()
        // The returned token must already be in preferences, because the later steps read it from
        // there.
        assertEquals(tokens.data!!.accessToken, preferences.accessToken)

        val bound = repository.bindDevice("fcm-token-1", "Alice").first().data!!.bindInfo
        // single() fails the test if the search returns zero devices, or more than one, for the
        // new code.
        val found = repository.searchDevice(deviceCode = bound.deviceCode).first().data!!.result.single()
        assertEquals(bound.deviceId, found.deviceId)
        assertEquals("Alice", found.info.displayName)
        // An access token the server no longer knows is refreshed on the 401 and the call sent again
        preferences.accessToken = "expired"
        assertEquals(listOf(bound.deviceCode), repository.getBindDevice().first().data!!.map { it.koiCode })
        assertTrue(preferences.accessToken != "expired")

        assertTrue(repository.saveContact(found.toContacts()).first())
        assertEquals(listOf(bound.deviceCode to "Alice"),
            repository.getLocalContacts().first().map { it.koiCode to it.displayName })

        // Without a KoiCode and a name, saveHistory looks the partner up by device id first
        repository.saveHistory(History(session = "session-1", time = "1700000000000", partner = bound.deviceId,
            action = History.ACTION_MAKE_CALL, status = History.STATUS_ANSWERED)).collect {}
        // single() works here because the database was reset, so this call must be the only
        // history row.
        val call = repository.getLocalHistory().first().single()
        assertEquals(listOf(bound.deviceCode, "Alice", History.STATUS_ANSWERED),
            listOf(call.koiCode, call.partnerName, call.status))
    }

    companion object {
        /** A new user's Repository, as MainApplication's USER_SCOPE builds it, over cleared preferences and database. */
        fun userScopeRepository(): Repository {
            val context = RuntimeEnvironment.getApplication()
            val preferences = AppPreferences.getInstance(context)
            // Each reset runs before getDatabase and getOrCreate, so the new instances are built
            // over empty state instead of a previous test's singletons.
            preferences.clearPreferences()
            LocalDataSource.clearInstance()
            KoiMeeterDatabase.resetDatabase(context)
            Repository.clearInstance()
            // koiCode is read after clearPreferences, so the database opens under the cleared
            // preferences' code, not one left by an earlier test.
            val database = KoiMeeterDatabase.getDatabase(context, preferences.koiCode)
            return Repository.getOrCreate(
                RemoteDataSource(apiService = ApiService.create(), authApiService = AuthApiService.create(),
                    appPreferences = preferences),
                LocalDataSource.getOrCreate(historyDao = database.historyDao, contactsDao = database.contactsDao))
        }
    }
}
