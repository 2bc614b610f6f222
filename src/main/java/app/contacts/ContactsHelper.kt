/*
 * Finds a contact for a device id or a koiCode. It looks in the local store through the repository
 * first, then falls back to a remote device search when that lookup fails or finds nothing. The
 * cached instance owns a supervisor job and an IO coroutine scope, and every lookup, including the
 * remote fallback, is launched as a child of that scope. So cancelAll() stops every running
 * lookup, while clear() cancels the job and drops the instance. Results reach the caller's
 * ContactsListener on the main dispatcher.
 */
package app.contacts

import android.app.Application
import android.util.Log
import app.data.Repository
import app.data.Resource
import logging.Logger
import app.scope.componentScope
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.take
import org.koin.core.qualifier.named

/**
 * Only one helper is cached at a time; its repository is built once from the koiCode held in
 * preferences at construction, so a changed koiCode takes effect only after clear() and a new
 * getOrCreate().
 */
class ContactsHelper(application: Application) {
    companion object {
        private var instance: ContactsHelper? = null

        /**
         * Cancelling the job stops any lookup still running, and coroutines launched later on this
         * instance's scope no longer run, so a reference kept from before clear() stops answering.
         */
        fun clear() {
            instance?.job?.cancel()
            instance = null
        }

        /**
         * Returns the cached helper when one exists, so the application argument only matters on
         * the first call after clear() or at startup.
         */
        fun getOrCreate(application: Application): ContactsHelper {
            instance?.let {
                return it
            }
            return ContactsHelper(application).also { instance = it }
        }
    }

    private val application: Application = application
    /**
     * A supervisor job keeps one failing lookup from cancelling the other lookups that share the
     * scope.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Flows are collected on the IO dispatcher, and each listener call is first moved to Main with
     * withContext.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)
    private val repository: Repository = application.componentScope().getOrCreateScope(
        AppPreferences.getInstance(application).koiCode, named("USER_SCOPE")
    ).get<Repository>()

    /**
     * Cancels the queries running now; the helper keeps answering later lookups.
     */
    fun cancelAll() {
        scope.coroutineContext.cancelChildren()
    }

    fun queryByDeviceId(deviceId: String, listener: ContactsListener) {
        scope.launch {
            // Falls back to a remote search when the local lookup fails or finds nothing. The
            // contacts are read once, so the lookup ends when it has answered.
            repository.getContactsByDevice(deviceId).take(1).catch { e ->
                Logger.error( Log.getStackTraceString(e) )
                // queryByRemote launches its own coroutine and returns at once, so this collector
                // does not wait for the remote answer.
                queryByRemote(deviceId, null, listener)
            }.collectLatest { contacts ->
                if (contacts.isNullOrEmpty()) {
                    queryByRemote(deviceId, null, listener)
                } else {
                    withContext(Dispatchers.Main) {
                        // Only the first contact of a non-empty list is reported.
                        listener.onSuccess(contacts[0])
                    }
                }
            }
        }
    }

    fun queryByKoiCode(koiCode: String, listener: ContactsListener) {
        scope.launch {
            // Falls back to a remote search when the local lookup fails or finds nothing.
            repository.getContactsByKoiCode(koiCode).take(1).catch { e ->
                Logger.error( Log.getStackTraceString(e) )
                queryByRemote(null, koiCode, listener)
            }.collectLatest { contacts ->
                if (contacts.isNullOrEmpty()) {
                    queryByRemote(null, koiCode, listener)
                } else {
                    withContext(Dispatchers.Main) {
                        listener.onSuccess(contacts[0])
                    }
                }
            }
        }
    }

    private fun queryByRemote(deviceId: String?, koiCode: String?, listener: ContactsListener) {
        scope.launch {
            // Arguments go in the order koiCode, deviceId, the reverse of this method's
            // parameters. Each caller passes exactly one of them and null for the other.
            repository.searchDevice(koiCode, deviceId).catch { e ->
                Logger.error( Log.getStackTraceString(e) )
                withContext(Dispatchers.Main) {
                    // Exceptions thrown by the search flow arrive here. Failures the flow reports
                    // as a Resource with ERROR status go through the ERROR branch below instead.
                    listener.onError(e)
                }
            }.collectLatest { searchDeviceResponseResource ->
                when (searchDeviceResponseResource.status) {
                    // Statuses other than SUCCESS and ERROR fall to the else branch and produce no
                    // callback.
                    Resource.Status.SUCCESS -> {
                        searchDeviceResponseResource.data?.let { searchDeviceResponse ->
                            if (searchDeviceResponse.result.isNotEmpty()) {
                                withContext(Dispatchers.Main) {
                                    // Only the first search result is converted to Contacts. An
                                    // empty result list is reported as a success with null, not as
                                    // an error.
                                    listener.onSuccess(searchDeviceResponse.result[0].toContacts())
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    listener.onSuccess( null )
                                }
                            }
                        }
                    }

                    Resource.Status.ERROR -> {
                        withContext(Dispatchers.Main) {
                            listener.onError(searchDeviceResponseResource.error?.throwable!!)
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Both callbacks are invoked on the main dispatcher. A null argument to onSuccess means the
     * remote search returned no results.
     */
    interface ContactsListener {
        fun onSuccess(contacts: Contacts?)

        fun onError(e: Throwable)
    }
}
