/*
 * Keeps an editable copy of one contact's fields as LiveData for a screen, then saves the edited
 * name through the repository. The screen writes into customizeNameLive before it calls
 * updateCustomizeName. The save first updates the contact and then renames it by its koiCode. It
 * emits one Boolean for the contact update.
 */
package app.main2

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.data.Repository
import com.zendavel.koimeeter.data.source.local.models.Contacts
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest

class CustomizeNameViewModel(private val contacts: Contacts, private val repo: Repository) : ViewModel() {
    val deviceTypeLive = MutableLiveData(contacts.deviceType)
    val koiCodeLive = MutableLiveData(contacts.koiCode)
    val avatarGlobalLive = MutableLiveData(contacts.avatarGlobal)
    /**
     * The field starts with the custom name when one is set, and falls back to the display name
     * when it is empty.
     */
    val customizeNameLive = MutableLiveData(if (contacts.customizeName.isEmpty()) contacts.displayName else contacts.customizeName)

    fun updateCustomizeName(): LiveData<Boolean> = liveData(Dispatchers.IO) {
        // An edit equal to displayName is stored as an empty string, which means no custom name.
        // The !! throws if customizeNameLive holds null.
        contacts.customizeName = if (contacts.displayName == customizeNameLive.value) "" else customizeNameLive.value!!
        // A failed update emits false rather than ending the LiveData with an error.
        repo.updateContacts(contacts).catch { e ->
            emit(false)
            Logger.error(Log.getStackTraceString(e))
        }.collectLatest {
            // The rename only runs after a successful update, with the name that is actually in
            // effect.
            if (it) {
                if (contacts.customizeName.isEmpty())
                    repo.renameContact(contacts.koiCode, contacts.displayName).collectLatest { Logger.debug("History update display name success = $it") }
                else repo.renameContact(contacts.koiCode, contacts.customizeName).collectLatest { Logger.debug("History update display name success = $it") }
            }
            // The inner collectLatest suspends until the rename flow completes, so this emit
            // follows the rename.
            emit(it)
            Logger.debug("Set customize name success = $it")
        }
    }
}
