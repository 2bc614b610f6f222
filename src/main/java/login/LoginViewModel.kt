/*
 * Exposes repository calls to the UI as LiveData and tracks whether a stored access token exists.
 * Each call to `fetchAccount` or `requestToken` builds a new LiveData that runs its flow when
 * observed and re-emits every value it gets.
 */
package login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.remote.models.RefreshTokenResponse
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart

class LoginViewModel(private val prefMgr: AppPreferences,private val repo: Repository) : ViewModel() {
    private val _emptyState: MutableLiveData<Boolean> = MutableLiveData(true)
    val emptyState: LiveData<Boolean>
        get() = _emptyState

    /**
     * Errors from the flow are caught and dropped, so observers then see no further emissions.
     */
    fun fetchAccount() = liveData {
        repo.getBindDevice()
            .onStart {}
            .catch {}
            .collect {
                emit(it)
            }
    }

    /**
     * No `catch` here, so an exception from the flow ends this LiveData's coroutine.
     */
    fun requestToken(codeVerifier: String, code: String, redirectUri: String) = liveData {
        repo.fetchAccessToken(codeVerifier, code, redirectUri)
            .collect {
                emit(it)
            }
    }

    /**
     * A null or empty token sets the empty state to true; any other value sets it to false.
     */
    fun updateEmptyState() {
        val token = prefMgr.accessToken
        _emptyState.value = token.isNullOrEmpty()
    }
}
