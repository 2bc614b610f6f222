/*
 * Loads local contacts from the repository into LiveData. Row clicks and contact selections go out
 * as Event-wrapped LiveData values for the screen to observe.
 */
package invite

import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.Repository
import common.Event
import com.zendavel.koimeeter.data.source.local.models.Contacts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import logging.Logger

class InviteViewModel(private val repo:Repository):ViewModel(){
    /**
     * 以LiveData來儲存聯絡人列表資料，讓RecyclerView的Adapter得以做資料的即時更新
     */
    private val _contacts= MutableLiveData<List<Contacts>>()
    val contacts:LiveData<List<Contacts>> =_contacts

    val contactSelection =MutableLiveData<Event<Contacts>>()

    val viewClicks=MutableLiveData<Event<View>>()

    fun fetchContacts(){
        // Collects on the IO dispatcher, so results are sent with postValue. A flow error is
        // logged and ends the collection, which leaves the last posted list in place.
        viewModelScope.launch(Dispatchers.IO){
            repo.getLocalContacts()
                .onStart {

                }
                .catch {
                    Logger.error(Log.getStackTraceString(it))
                }
                .collectLatest {
                    _contacts.postValue(it)
                }
        }
    }

    fun emitViewClick(view:View){
        // Uses setValue, so this must be called on the main thread.
        viewClicks.value = Event(view)
    }

    fun emitContact(contacts:Contacts){
        contactSelection.value = Event(contacts)
    }

    fun toggleSelection(contacts:Contacts){
        // Flips selection on the Contacts instance itself, so the same object in the adapter's
        // list changes too, and then emits it.
        contacts.apply {
            selected=!selected
        }.also { contactSelection.value = Event(it) }
    }
}
