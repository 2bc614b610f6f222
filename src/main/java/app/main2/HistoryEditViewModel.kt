/*
 * Backs a history editing screen: it loads the local history list, deletes entries, looks up a
 * device by its code and turns the first match into a contact, then checks for and saves contacts.
 * Each repository call returns a flow, collected either in viewModelScope or inside liveData
 * builders that start when observed. Failures are logged or posted to errorEvents as one-shot
 * Event messages, and searchingLive marks when a search is in progress.
 */
package app.main2

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.data.Repository
import app.data.Resource
import common.Event
import logging.Logger
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class HistoryEditViewModel(private val repo: Repository) : ViewModel() {

    private val _editMode = MutableLiveData(false)
    val editMode: MutableLiveData<Boolean> get() = _editMode
    val changed = MutableLiveData(false)
    fun enterEditMode() {
        changed.value = true
    }
    fun toggleSelection(history: History) {
        // Flips the flag on the History object itself, so the item inside the list held by
        // historyItems changes in place; the list is not reposted, and observers learn of the
        // change through changed.
        history.selected = !history.selected
        changed.value = true
    }

    private val _historyItems = MutableLiveData<List<History>>()
    val historyItems: LiveData<List<History>> = _historyItems

    fun fetchHistory() {
        viewModelScope.launch {
            repo.getLocalHistory()
                .onStart { }
                .catch { Logger.error(Log.getStackTraceString(it)) }
                .collect {
                    // Each emission replaces the whole list, and collection lasts until the flow
                    // ends or viewModelScope is cancelled.
                    _historyItems.value = it
                }
        }
    }

    fun deleteHistory(history: History) {
        viewModelScope.launch {
            repo.deleteHistory(history)
                .catch { e ->
                    Logger.error(Log.getStackTraceString(e))
                }
                .collect { rev ->
                    Logger.info("${history.partnerName}'s history was deleted = $rev")
                }
        }
    }

    // Display contacts result
    private val _contacts = MutableLiveData<Contacts>()
    val contacts: LiveData<Contacts> get() = _contacts

    private val _error = MutableLiveData<Event<String>>()
    val errorEvents: LiveData<Event<String>> get() = _error

    private val _searching = MutableLiveData<Boolean>()
    val searchingLive: LiveData<Boolean> get() = _searching

    fun searchDevice(koiCode: String, partnerName: String) {
        viewModelScope.launch {
            repo.searchDevice(koiCode)
                .onStart { _searching.value = true }
                .catch { e ->
                    _error.value = Event(e.message ?: "Not found user.")
                    // On an exception collect never runs, so the progress flag must be cleared
                    // here too.
                    _searching.value = false
                }
                .collect { resource ->
                    _searching.value = false
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            resource.data?.let {
                                // Only the first result is used, and an empty result is reported
                                // as an error instead of leaving contacts unchanged.
                                if (it.result.isNotEmpty()) {
                                    val contacts = it.result[0].toContacts()
                                    // Example: if the lookup returns the name "A" while
                                    // partnerName is "B", customizeName becomes "B"; if both are
                                    // equal, customizeName is left as converted.
                                    if (contacts.displayName != partnerName) contacts.customizeName = partnerName
                                    _contacts.value = contacts
                                } else
                                    _error.value = Event("Not found user.")
                            }
                        }
                        // An ERROR without an error object posts nothing, and all other statuses
                        // are ignored.
                        Resource.Status.ERROR -> {
                            resource.error?.let {
                                _error.value = Event(it.message)
                            }
                        }
                        else -> {}
                    }
                }
        }
    }

    /**
     * Every call creates a new LiveData whose block runs on the IO dispatcher once observed; a
     * failing check emits false, just as a missing code would.
     */
    fun isExistsInContacts(koiCode: String) = liveData(Dispatchers.IO) {
        repo.checkKoiCode(koiCode)
            .catch { Logger.logError(it); emit(false) }
            .collect { emit(it) }
    }

    /**
     * Same pattern, but the block runs on the liveData builder's default main dispatcher.
     */
    fun addToContacts(contacts: Contacts) = liveData {
        repo.saveContact(contacts)
            .catch { Logger.logError(it); emit(false) }
            .collect {
                Logger.info("Add ${contacts.displayName} to contacts successful!")
                emit(it)
            }
    }

}
