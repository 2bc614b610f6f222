/*
 * Sends a koi code to the repository's device search and turns the flow it returns into LiveData
 * for the scanner screen. A loading flag brackets each search. The first device found is posted
 * wrapped in an Event, so it is handled once. An empty result, an error status and a thrown
 * exception each post a message to errorMessages. onActionClick only forwards clicked views as
 * one-time events.
 */
package qrscanner

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.Repository
import app.data.Resource
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult
import common.Event
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Looks up the koi code read from a QR code. A found device is handed out once through
 * searchResults; every failure goes to errorMessages.
 */
class QrcodeScannerViewModel(private val repo: Repository) : ViewModel() {
    companion object {
        private const val USER_NOT_FOUND = "Not found user"
    }

    private val _clickEvents = MutableLiveData<Event<View>>()
    val clickEvents: LiveData<Event<View>> = _clickEvents

    private val _searchResults = MutableLiveData<Event<SearchDeviceResult>>()
    val searchResults: LiveData<Event<SearchDeviceResult>> = _searchResults

    private val _errorMessages = MutableLiveData<String>()
    val errorMessages: LiveData<String> = _errorMessages

    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> = _loadingState

    fun onActionClick(view: View) {
        _clickEvents.value = Event(view)
    }

    fun submitKoiCode(koiCode: String) {
        viewModelScope.launch {
            // onStart sets loading before the first value arrives; both catch and collect clear
            // it.
            repo.searchDevice(koiCode)
                .onStart { _loadingState.value = true }
                .catch {
                    _loadingState.value = false
                    // The exception's message may be null, and it is posted as it is.
                    _errorMessages.value = it.message
                }
                .collectLatest {
                    _loadingState.value = false
                    when (it.status) {
                        // A SUCCESS with null data posts nothing at all.
                        Resource.Status.SUCCESS -> it.data?.let { response ->
                            // Only the first match is shown.
                            if (response.result.isNotEmpty()) {
                                _searchResults.value = Event(response.result[0])
                            } else {
                                _errorMessages.value = USER_NOT_FOUND
                            }
                        }
                        // An ERROR without an error object, and any other status, change nothing
                        // except clearing the loading flag.
                        Resource.Status.ERROR -> it.error?.let { error ->
                            _errorMessages.value = error.message
                        }
                        else -> {}
                    }
                }
        }
    }
}
