/*
 * Backs a dialpad screen where a code is typed. The text watcher starts a contact lookup once the
 * entry reaches eight characters and publishes the first match's display name. searchDevice asks
 * the repository for a device with the code and reports either the first result or a status code.
 * Clicks are forwarded as view ids. The lookup field keeps the running contact query, so each edit
 * cancels the previous query before starting a new one.
 */
package app.main2

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import common.Event
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

class DialpadViewModel(prefMgr: AppPreferences, private val repo: Repository) : PrefViewModel(prefMgr) {

    val koiCode = MutableLiveData<String>()

    val searchProgress = MutableLiveData(false)
    val emptyHint = MutableLiveData(false)

    private val clickedViewId = MutableLiveData<Event<Int>>()
    val clickedViewIds: LiveData<Event<Int>> = clickedViewId

    private val deviceResult = MutableLiveData<Event<SearchDeviceResult>>()
    val deviceResultLive: LiveData<Event<SearchDeviceResult>> = deviceResult

    private val searchStatus = MutableLiveData<Event<Int>>()
    val searchStatusLive: LiveData<Event<Int>> = searchStatus

    private val existsStatus = MutableLiveData<Event<Boolean>>()
    val existsStatusLive: LiveData<Event<Boolean>> = existsStatus

    /**
     * Collects contacts for the code. A null or empty list, or a failing flow, clears the name and
     * sets searchProgress to true. A match posts the first contact's display name and sets it to
     * false.
     */
    private fun checkExistsInContacts(koiCode: String) {
        lookup = viewModelScope.launch {
            val flow = repo.getContactsByKoiCode(koiCode)
            flow.catch { e ->
                Logger.logError(e)
                contactName.postValue("")
                searchProgress.postValue(true)
            }.collectLatest {
                if (it.isNullOrEmpty()) {
                    contactName.postValue("")
                    searchProgress.postValue(true)
                } else {
                    contactName.postValue(it[0].displayName)
                    searchProgress.postValue(false)
                }
            }
        }
    }

    /** The lookup of the current text; a new text stops it. */
    private var lookup: Job? = null

    /**
     * The matched contact's display name, or an empty string when there is no match or the entry
     * is too short.
     */
    private val contactName = MutableLiveData<String>()
    val contactNameLive: LiveData<String> = contactName

    // A new watcher is created on every access.
    val textWatcher: TextWatcher
        get() = object : TextWatcher {
            override fun beforeTextChanged(characters: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(characters: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Cancelling first stops a slower lookup for earlier text from posting its name
                // after this edit.
                lookup?.cancel()
                // The contacts are only looked up once at least 8 characters are entered.
                if (s?.length!! >= 8) {
                    checkExistsInContacts(s.toString())
                } else {
                    contactName.postValue("")
                    searchProgress.value = false
                    emptyHint.value = true
                }
                // This check runs after the branch above. For example, 5 characters clear the name
                // and turn the hint on, and deleting down to 0 characters turns it off again.
                if (s.isEmpty()) {
                    emptyHint.value = false
                }
            }
        }

    fun onViewClicked(view: View) {
        clickedViewId.postValue(Event(view.id))
    }

    fun searchDevice(koiCode: String) {
        viewModelScope.launch {
            // onStart posts true before anything is collected, and each collected value posts
            // false, so existsStatus marks the request as in flight.
            repo.searchDevice(koiCode).onStart {
                existsStatus.postValue(Event(true))
            }.collectLatest {
                existsStatus.postValue(Event(false))
                // Only SUCCESS and ERROR are acted on. Any other status, a null data or a null
                // error posts nothing.
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        it.data?.let { searchDeviceResult ->
                            if (searchDeviceResult.result.isEmpty()) {
                                // No device found for this code
                                searchStatus.postValue(Event(1020001))
                            } else {
                                // Only the first result is published when several match.
                                deviceResult.postValue(Event(searchDeviceResult.result[0]))
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        it.error?.let { error ->
                            searchStatus.postValue(Event(error.code))
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
