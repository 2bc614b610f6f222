/*
 * Holds the screen state for looking up another user by koi code and adding them as a contact,
 * exposing each piece as read-only LiveData backed by a private mutable copy. searchDevice
 * collects the repository's search flow and turns its result into a found user or a message, while
 * onAddButtonClick saves a contact through the repository and resets the input on success. The
 * userFound and searchFailed flags are set together as opposites whenever a search finishes, and
 * the add path clears userFound after a save.
 */
package qrscanner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult
import logging.Logger
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class EnterKoiCodeViewModel(
    private val prefMgr: AppPreferences,
    private val repo: Repository
): ViewModel() {
    /**
     * These are the only fixed texts this class puts into messageLiveData; other messages come
     * from search errors.
     */
    companion object {
        private const val USER_NOT_FOUND = "Not found user"
        private const val ALREADY_EXISTS = "Already exists"
        private const val ADD_SELF = "Add self"
    }

    /**
     * Public and writable from outside; it is reset to an empty string each time a contact save
     * emits.
     */
    val koiCodeInput = MutableLiveData<String>()

    private val _searchResultInput = MutableLiveData<SearchDeviceResult>()
    val searchResultLiveData: LiveData<SearchDeviceResult> = _searchResultInput

    private val _messageInput = MutableLiveData<String?>()
    val messageLiveData: LiveData<String?> = _messageInput

    private val _searchingInput = MutableLiveData<Boolean>()
    val searchingLiveData: LiveData<Boolean> = _searchingInput

    private val _userFoundInput = MutableLiveData(false)
    val userFoundLiveData: LiveData<Boolean> = _userFoundInput

    private val _searchFailedInput = MutableLiveData(false)
    val searchFailedLiveData: LiveData<Boolean> = _searchFailedInput

    private val _addSucceededInput = MutableLiveData<Boolean>()
    val addSucceededLiveData: LiveData<Boolean> = _addSucceededInput

    /**
     * The comparison with the stored own code runs first, so a self add never reaches the
     * repository. Any failure of the save flow is reported as ALREADY_EXISTS, whatever its cause.
     * Each emitted value clears the input, hides the found user and is passed on unchanged as the
     * add result.
     */
    fun onAddButtonClick(contacts: Contacts) {
        viewModelScope.launch {
            // The user's own koi code cannot be added as a contact
            if (contacts.koiCode == prefMgr.koiCode) {
                _messageInput.value = ADD_SELF
                return@launch
            }

            repo.saveContact(contacts).catch {
                _messageInput.value = ALREADY_EXISTS
                Logger.log("Add contacts failed = $it")
            }.collectLatest {
                koiCodeInput.value = ""
                _userFoundInput.value = false
                _addSucceededInput.value = it
                Logger.log("Add contacts success = $it")
            }
        }
    }

    /**
     * The searching flag is raised when collection starts and lowered either in catch or on the
     * first emitted value, whatever its status.
     */
    fun searchDevice(koiCode: String) {
        viewModelScope.launch {
            repo.searchDevice(koiCode)
                .onStart {
                    _searchingInput.value = true
                }
                .catch {
                    _userFoundInput.value = false
                    _searchFailedInput.value = true
                    _messageInput.value = it.message
                    _searchingInput.value = false
                }
                .collectLatest {
                    _searchingInput.value = false

                    when (it.status) {
                        Resource.Status.SUCCESS -> {
                            // A SUCCESS without data leaves every flag unchanged. When there are
                            // several results, only the first one is shown; for example, three
                            // matches publish result[0].
                            it.data?.let { response ->
                                if (response.result.isNotEmpty()) {
                                    _searchResultInput.value = response.result[0]
                                    _userFoundInput.value = true
                                    _searchFailedInput.value = false
                                } else {
                                    _messageInput.value = USER_NOT_FOUND
                                    _userFoundInput.value = false
                                    _searchFailedInput.value = true
                                }
                            }

                        }
                        Resource.Status.ERROR -> {
                            // An ERROR without an error object changes nothing, and any other
                            // status is ignored.
                            it.error?.let { messageEvent ->
                                _userFoundInput.value = false
                                _searchFailedInput.value = true
                                _messageInput.value = messageEvent.message
                            }
                        }
                        else -> {}
                    }
                }
        }
    }

}
