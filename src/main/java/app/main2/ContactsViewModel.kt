/*
 * Holds the contacts screen state. fetchContacts and deleteContacts launch repository flows in
 * viewModelScope and push each emitted value into private MutableLiveData; flow errors are only
 * logged. selectContact and requestCustomizeName wrap a contact in an Event and set it on public
 * MutableLiveData for observers. Every write uses value, so callers must be on the main thread.
 */
package app.main2

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.contacts.AppPreferences
import common.Event
import app.data.Repository
import logging.Logger
import com.zendavel.koimeeter.data.source.local.models.Contacts
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ContactsViewModel(prefMgr: AppPreferences, private val repository: Repository) :
    PrefViewModel(prefMgr) {
    private val contactsData = MutableLiveData<List<Contacts>>()
    val contacts: LiveData<List<Contacts>> get() = contactsData

    private val deleteResultData = MutableLiveData<Boolean>()
    private val deleteResult: LiveData<Boolean> = deleteResultData

    val selectedContact = MutableLiveData<Event<Contacts>>()

    val customizeNameRequest = MutableLiveData<Event<Contacts>>()


    fun deleteContacts(contacts: Contacts) {
        viewModelScope.launch {
            // catch only logs the stack trace and does not rethrow, so a failed delete leaves
            // deleteResultData unchanged.
            repository.deleteContacts(contacts).catch {
                Logger.error(Log.getStackTraceString(it))
            }.collect {
                deleteResultData.value = it
                Logger.info("${contacts.displayName} was deleted = $it")
            }
        }
    }

    fun fetchContacts() {
        viewModelScope.launch {
            repository.getLocalContacts().onStart {
            }.catch {
                Logger.error(Log.getStackTraceString(it))
            }.collect {
                // Each emission replaces the whole list, so observers always get the latest
                // snapshot.
                contactsData.value = it
            }
        }
    }

    fun selectContact(contacts: Contacts) {
        selectedContact.value = Event(contacts)
    }

    fun requestCustomizeName(contacts: Contacts): Boolean {
        customizeNameRequest.value = Event(contacts)
        // Always returns true, whatever observers do with the request.
        return true
    }
}
