/*
 * Wraps each posted View in an Event on the result LiveData, and saves contacts through the
 * Repository, reporting the outcome as LiveData.
 */
package ui.dialog

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.zendavel.koimeeter.data.source.local.models.Contacts
import common.Event
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import logging.Logger
import app.data.Repository

class UserInfoViewModel(private val repo: Repository) : ViewModel() {

    val result = MutableLiveData<Event<View>>()

    fun postView(view: View) {
        result.value = Event(view)
    }

    /**
     * An error from saveContact is logged and emitted as false; otherwise each value the flow
     * yields is logged as a success and emitted as it is.
     */
    fun addToContacts(contacts: Contacts) = liveData {
        repo.saveContact(contacts)
                .catch {
                    Logger.logError(it)
                    emit(false)
                }
                .collectLatest {
                    Logger.info("Add ${contacts.displayName} to contacts successful!")
                    emit(it)
                }
    }
}
