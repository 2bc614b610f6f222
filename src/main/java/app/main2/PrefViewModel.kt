/*
 * Exposes stored preferences to the UI as LiveData, reading avatarGlobalUrl, displayName and
 * koiCode once at construction. refresh reloads only the first two, so thirdValue keeps its
 * initial value. requestResult emits an Event wrapping the preferences object for observers.
 */
package app.main2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import common.Event
import app.contacts.AppPreferences

open class PrefViewModel(private val prefMgr: AppPreferences) : ViewModel() {
    val firstValue: MutableLiveData<String> = MutableLiveData(prefMgr.avatarGlobalUrl)
    val secondValue: MutableLiveData<String> = MutableLiveData(prefMgr.displayName)
    val thirdValue: LiveData<String> = MutableLiveData(prefMgr.koiCode)
    val resultData:MutableLiveData<Event<AppPreferences>> = MutableLiveData<Event<AppPreferences>>()

    fun requestResult(){
        resultData.value = Event(prefMgr)
    }
    fun refresh() {
        firstValue.value = prefMgr.avatarGlobalUrl
        secondValue.value = prefMgr.displayName
    }
}
