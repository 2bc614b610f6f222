/*
 * Holds the screen state for the history list. fetchHistory streams the repository's local history
 * into historyList, and deleteHistory reports each deletion result through deleteSuccess.
 * requestDelete and requestSelect post the chosen entry, wrapped in an Event, for the screen to
 * observe.
 */
package app.main2

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import common.Event
import app.contacts.AppPreferences
import app.data.Repository
import logging.Logger
import com.zendavel.koimeeter.data.source.local.models.History
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class HistoryViewModel(
    prefMgr: AppPreferences,
    private val repository: Repository,
) : PrefViewModel(prefMgr) {
    val deleteEvent = MutableLiveData<Event<History>>()
    val selectEvent = MutableLiveData<Event<History>>()

    private val _historyList = MutableLiveData<List<History>>()
    val historyList: LiveData<List<History>> = _historyList

    private val _deleteSuccess = MutableLiveData<Boolean>()
    val deleteSuccess: LiveData<Boolean> = _deleteSuccess

    fun deleteHistory(history: History) {
        viewModelScope.launch {
            // A failing flow is logged and ends the collection, so deleteSuccess keeps its old
            // value.
            repository.deleteHistory(history).catch {
                Logger.error(Log.getStackTraceString(it))
            }.collect {
                _deleteSuccess.value = it
                Logger.info("${history.partnerName}'s history was deleted = $it")
            }
        }
    }

    fun fetchHistory() {
        viewModelScope.launch {
            repository.getLocalHistory().onStart {

            }.catch {
                Logger.error(Log.getStackTraceString(it))
            }.collect {
                // Each emission replaces the whole list; viewModelScope runs on the main thread,
                // so setting value directly is allowed.
                _historyList.value = it
            }
        }
    }

    fun requestDelete(history: History) {
        deleteEvent.value = Event(history)
    }

    /**
     * Always returns true after posting the event.
     */
    fun requestSelect(history: History): Boolean {
        selectEvent.value = Event(history)

        return true
    }
}
