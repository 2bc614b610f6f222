/*
 * Holds the state for the contact editing screen. changed and deleting start false, and
 * toggleSelected or markChanged set changed to true. deleteContacts runs the repository's delete
 * flow in viewModelScope, so it is cancelled when the view model is cleared, and it logs each
 * value the flow emits.
 */
package app.main2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendavel.koimeeter.data.source.local.models.Contacts
import app.data.Repository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger

class ContactsEditViewModel(private val repo: Repository) : ViewModel() {
    val changed = MutableLiveData(false)
    val deleting = MutableLiveData(false)

    fun deleteContacts(contacts: Contacts) {
        viewModelScope.launch {
            repo.deleteContacts(contacts).collect {
                Logger.log("${contacts.displayName} was deleted = $it")
            }
        }
    }
    fun markChanged() {changed.value = true}

    /**
     * Flips selected on the passed object itself, so any list holding that same instance sees the
     * new value.
     */
    fun toggleSelected(contacts: Contacts) {
        with(contacts){
            selected = !selected
        }
        changed.value = true
    }

}
