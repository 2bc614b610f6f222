/*
 * Takes the device through check-in, then binding with a peer, driven by start intents: the
 * check-in action registers if needed and then fetches the current binding, while the
 * bind-received action completes binding with a pushed nonce. Private callback classes chain the
 * steps, each success calling the next request and each failure posting a delayed check-in retry
 * on the shared main-looper handler. The checkingIn flag is shared by all of them: it turns away
 * overlapping check-ins and lets a queued retry run. A confirmed binding clears the flag, drops
 * all queued posts and stops the service.
 */
package com.zendavel.koimeeter.qrtc

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import call.Callback
import call.PeerClient
import call.ValueFlag
import client.ApiClientHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named
import app.contacts.AppPreferences
import app.data.Repository
import app.data.Resource
import java.util.Date

/**
 * Started, unbound service that runs check-in, then binding, on the main thread, and stops itself
 * once bound or when the network is gone, leaving NetworkConnectedWorker to start it again once a
 * network is connected.
 */
class BindingService : Service() {
    /**
     * Holds every delayed post: the scheduled notification fetch and all check-in retries.
     * removeCallbacksAndMessages(null) in onDestroy and on a successful bind drops them all at
     * once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Only the fetch posted by scheduleFetchBinding is kept, so a bind-received intent can cancel
     * it; retries posted by retryCheckIn are anonymous and go only when the whole handler is
     * cleared.
     */
    private var retryRunnable: Runnable? = null
    /**
     * Set from the start of checkIn or a received bind until binding succeeds, the network is lost, or a queued retry
     * fires; a queued retry only runs while this is still true.
     */
    private var checkingIn = false
    private val job = SupervisorJob()
    /**
     * Notification collection runs on the main thread and is cancelled through job in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Reached after setBinding succeeds, with 5000 ms: the notifications are read 5 seconds later.
     * Each call overwrites retryRunnable.
     */
    private fun scheduleFetchBinding(context: Context, delayMs: Int) {
        retryRunnable = Runnable {
            fetchBindingData(context)
        }
        handler.postDelayed(retryRunnable!!, delayMs.toLong())
    }

    /**
     * Reads notifications through the Repository of the Koin scope keyed by koiCode, takes the
     * nonce of the first result and finishes binding with it; a flow exception, an error status,
     * an empty list or an empty nonce queues a check-in retry after 60 s.
     */
    private fun fetchBindingData(context: Context) {
        val appPreferences = AppPreferences.getInstance(applicationContext)
        // getOrCreateScope reuses the scope for the current koiCode, creating it on first use.
        val userScope = application.getKoin().getOrCreateScope(
            appPreferences.koiCode,
            named("USER_SCOPE")
        )
        val repo = userScope.get<Repository>()

        scope.launch {
            val flow = repo.getNotifications(
                appPreferences.deviceToken,
                appPreferences.deviceId,
                1
            )
            flow.catch { exception ->
                Logger.e(Log.getStackTraceString(exception))
                retryCheckIn(context, 60000)
            }
                .collectLatest { response ->
                    when (response.status) {
                        Resource.Status.SUCCESS -> {
                            response.data?.run {
                                if (this.result.isNotEmpty() && this.result[0].data.body.nonce.isNotEmpty())
                                    finishBinding(context, this.result[0].data.body.nonce)
                                else
                                    retryCheckIn(context, 60000)
                            }
                        }
                        Resource.Status.ERROR -> {
                            Logger.e(Log.getStackTraceString(response.error?.throwable!!))
                            retryCheckIn(context, 60000)
                        }
                        else -> {}
                    }
                }
        }

        // Removes any still-pending post of the same runnable; the run that called this method is
        // already executing and is unaffected.
        handler.removeCallbacks(retryRunnable!!)
    }

    /**
     * FinishBindRequester passes the nonce to PeerClient.bind, and FinishBindCallback stops the
     * service once bind returns a non-null peer.
     */
    private fun finishBinding(ctx: Context, nonce: String) {
        PeerClient.create(
            ctx.applicationContext,
            ApiClientHolder.getInstance(ctx).config(),
            FinishBindRequester(this, nonce, ctx)
        )
    }

    /**
     * With no network the service stops and leaves the retry to NetworkConnectedWorker, which
     * WorkManager runs once a network is connected.
     */
    private fun retryCheckIn(ctx: Context, delayMs: Int) {
        if (!isNetworkAvailable(ctx)) {
            Logger.e("Network disconnected, skip retrying check in.")
            checkingIn = false
            checkInWhenConnected(ctx)
            stopSelf()
            return
        }
        // The post is not stored, so it can only be cancelled by clearing the handler. checkingIn
        // is reset before checkIn so its guard lets the retry through; if a binding succeeded
        // meanwhile, the flag is already false and the retry does nothing.
        handler.postDelayed( {
            if (checkingIn) {
                Logger.d("retry check in")
                checkingIn = false
                checkIn() // retry
            }
        }, delayMs.toLong())
    }

    /**
     * A null or empty deviceId queues a retry after 60 s. Otherwise the deviceId goes to
     * BindingRequester as its nonce, which is the value the fetched binding must match.
     */
    private fun checkBinding(ctx: Context, deviceId: String?) {
        Logger.d("checkBinding $deviceId")
        if (deviceId.isNullOrEmpty()) {
            Logger.e("deviceId is empty")
            retryCheckIn(ctx, 60000)
        } else {
            PeerClient.create(
                ctx,
                ApiClientHolder.getInstance(ctx).config(),
                BindingRequester(this, deviceId, ctx)
            )
        }
    }

    /**
     * Gets a peer and checks in with it; CheckInResultCallback then continues with onCheckedIn. If
     * the peer cannot be created, the stored peer is cleared before the 60 s retry.
     */
    private fun sendRegistrationToServer(ctx: Context) {
        Logger.d("sendRegistrationToServer")
        PeerClient.create(
            ctx,
            ApiClientHolder.getInstance(ctx).config(),
            object : Callback<PeerClient> {
                override fun onResult(value: PeerClient) {
                    Logger.d("sendRegistrationToServer onResult" )
                    val peer = value
                    val deviceToken = ""
                    peer.checkIn(
                        deviceToken,
                        CheckInResultCallback(this@BindingService, ctx)
                    )
                }

                override fun onError(caught: Throwable) {
                    Logger.e("Failed to get peer service. \n" + Log.getStackTraceString(caught))
                    PeerClient.clearStoredPeer(ctx)
                    retryCheckIn(ctx, 60000)
                }
            })
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.d("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued retries and the scheduled fetch, then cancels any notification collection
        // still running.
        handler.removeCallbacksAndMessages(null)
        job.cancel()
        Logger.d("onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            Logger.e("Intent is invalid.")
        } else {
            intent.action?.run {
                Logger.d("onStartCommand $this")
                if (this == ACTION_CHECK_IN) {
                    checkIn()
                } else if (this == ACTION_BIND_RECEIVED) {
                    // The nonce arrives in the intent, so the pending notification fetch is
                    // cancelled. checkingIn is set so a check-in action arriving meanwhile is
                    // turned away, and queued retries still run.
                    retryRunnable?.run {
                        handler.removeCallbacks(this)
                    }
                    checkingIn = true

                    // "expire" is given in seconds
                    val utcSeconds = System.currentTimeMillis() / 1000
                    // A missing extra defaults to the current whole second, which is treated as
                    // expired. For example, at 12_345_678 ms, utcSeconds is 12_345 and expire is
                    // 12_345_000, which is less than the time read on the next line.
                    val expire = intent.getLongExtra("expire",utcSeconds) * 1000
                    if (expire < System.currentTimeMillis()) {
                        Logger.i("Binding expired: ${Date(expire)}")
                        retryCheckIn(this@BindingService, 60000)
                    } else {
                        val nonceB64 = intent.getStringExtra("nonce")
                        // A missing nonce is passed on as an empty string.
                        finishBinding(this@BindingService, nonceB64 ?: "")
                    }
                }
            } ?: Logger.e("Action is invalid.")
        }
        // The default Service result is START_STICKY, so the system may restart the service with a
        // null intent, which the first branch only logs.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Network check comes first so a retry loop without network ends in stopSelf, with the check-in
     * queued for when a network is connected; then the guard stops overlapping runs.
     */
    private fun checkIn() {
        if (!isNetworkAvailable(this)) {
            Logger.e("Network is unavailable.")
            checkInWhenConnected(this)
            stopSelf()
            return
        }

        if (checkingIn) {
            Logger.d("Is already checking in.")
            return
        }
        checkingIn = true

        // A stored checked-in state skips registration and goes straight to the binding check.
        if (ApiClientHolder.getInstance(this).isCheckedIn)
            onCheckedIn(this)
        else
            sendRegistrationToServer(this)
    }

    /**
     * Queues NetworkConnectedWorker under a network-connected constraint; its check-in starts this
     * service again.
     */
    private fun checkInWhenConnected(ctx: Context) {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        WorkManager.getInstance(ctx)
            .enqueue(OneTimeWorkRequestBuilder<NetworkConnectedWorker>().setConstraints(constraints).build())
    }

    /**
     * Stores the checked-in state so later checkIn calls skip registration, then checks binding
     * for the stored deviceId.
     */
    private fun onCheckedIn(ctx: Context) {
        Logger.d("onCheckedIn")
        ApiClientHolder.getInstance(ctx).setCheckedIn(true)
        checkBinding(ctx, AppPreferences.getInstance(ctx).deviceId)
    }

    /**
     * Success means the binding request was accepted, and the nonce is read from notifications 5 s
     * later. Failure retries check-in after 60 s.
     */
    private class RequestBindCallback(private val service: BindingService,
                                      private val context: Context
    ): Callback<Void?>
    {
        override fun onResult(value: Void?) {
            Logger.i("Binding requested.")
            service.scheduleFetchBinding(context, 5000)
        }

        override fun onError(caught: Throwable) {
            Logger.e("Failed to request binding. \n" + Log.getStackTraceString(caught))
            service.retryCheckIn(context, 60000)
        }
    }

    /**
     * Failing to get a peer clears the stored peer and retries check-in after 55 s, a shorter
     * delay than the 60 s used elsewhere.
     */
    private class FinishBindRequester(private val service: BindingService,
                                      private val nonce: String,
                                      private val context: Context
    ): Callback<PeerClient>
    {
        override fun onResult(result: PeerClient) {
            result.bind(nonce, FinishBindCallback(service, context))
        }

        override fun onError(caught: Throwable) {
            Logger.e("Failed to get peer service. \n" + Log.getStackTraceString(caught))
            PeerClient.clearStoredPeer(context)
            service.retryCheckIn(context, 55000)
        }
    }

    /**
     * A null bind result or an error retries after 55 s. A non-null result marks the client bound,
     * clears checkingIn, drops all queued posts and stops the service.
     */
    private class FinishBindCallback(private val service: BindingService,
                                    private val context: Context
    ): Callback<String?>
    {
        override fun onResult(value: String?) {
            Logger.i("Bound to: $value")
            if (value == null) {
                service.retryCheckIn(context, 55000)
            } else {
                ApiClientHolder.getInstance(context).setBound(true)
                service.checkingIn = false
                service.handler.removeCallbacksAndMessages(null)
                service.stopSelf()
            }
        }

        override fun onError(caught: Throwable) {
            Logger.e("Failed to finish binding. \n" + Log.getStackTraceString(caught))
            service.retryCheckIn(context, 55000)
        }
    }

    /**
     * The nonce field holds the deviceId from checkBinding. The binding is fetched first, and
     * setBinding through requestBinding is only called back from BindResultCallback.
     */
    private class BindingRequester(private val service: BindingService,
                                   private val nonce: String,
                                   private val context: Context
    ): Callback<PeerClient>
    {
        private fun requestBinding(peer: PeerClient) {
            peer.setBinding(
                nonce,
                RequestBindCallback(service, context)
            )
        }

        /**
         * The parameter named service is the PeerClient; this.service is the BindingService.
         */
        override fun onResult(service: PeerClient) {
            service.fetchBinding(BindResultCallback(this.service, nonce, context, this, service))
        }

        override fun onError(caught: Throwable) {
            Logger.e("Failed to get peer service. \n" + Log.getStackTraceString(caught))
            PeerClient.clearStoredPeer(context)
            service.retryCheckIn(context, 60000)
        }

        companion object {
            fun bindAfterService(requester: BindingRequester, peer: PeerClient) {
                requester.requestBinding(peer)
            }
        }
    }

    /**
     * A set flag whose value equals the deviceId means bound, and the service stops. A present but
     * unset flag resets client state and the stored peer, then starts check-in again. A null
     * value, or a set flag with another value, requests a new binding.
     */
    private class BindResultCallback(private val service: BindingService,
                                     private val nonce: String,
                                     private val context: Context,
                                     private val requester: BindingRequester,
                                     private val peer: PeerClient
    ): Callback<ValueFlag?>
    {
        override fun onResult(value: ValueFlag?) {
            if (value != null && value.getFlag() && value.getValue() == nonce) {
                ApiClientHolder.getInstance(context).setBound(true)
                Logger.i("Bound: ${peer.credentials.peerId} => ${value.getValue()}")
                service.checkingIn = false
                service.handler.removeCallbacksAndMessages(null)
                service.stopSelf()
            } else {
                ApiClientHolder.getInstance(context).setBound(false)
                if (value != null && !value.getFlag()) {
                    ApiClientHolder.getInstance(context).clear()
                    PeerClient.clearStoredPeer(context)
                    service.checkingIn = false
                    // checkingIn is cleared first, since checkIn would otherwise return at its
                    // guard.
                    service.checkIn()
                } else {
                    BindingRequester.bindAfterService(requester, peer)
                }
            }
        }

        override fun onError(caught: Throwable) {
            Logger.e("Failed to get binding. \n" + Log.getStackTraceString(caught))
            service.retryCheckIn(context, 60000)
        }
    }

    private class CheckInResultCallback(private val service: BindingService,
                                        private val context: Context
    ): Callback<Void?>
    {
        override fun onResult(value: Void?) {
            Logger.i("Check in successful.")
            service.onCheckedIn(context)
        }

        override fun onError(caught: Throwable) {
            Logger.e("Failed to check in. \n" + Log.getStackTraceString(caught))
            service.retryCheckIn(context, 60000)
        }
    }

    /**
     * A missing or non-ConnectivityManager service counts as no network.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.applicationContext.getSystemService(
            Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Q and later check the active network for internet capability; older versions scan all
        // networks, and a network with null NetworkInfo is skipped.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            for (network in cm.allNetworks) {
                val networkInfo = cm.getNetworkInfo(network) ?: continue
                if (networkInfo.isConnected) {
                    return true
                }
            }
            return false
        }
    }

    companion object {
        /**
         * Both action strings are private, so these intents are built only by sendCheckIn and
         * sendBindReceived, which also restrict them to this app's package.
         */
        private const val ACTION_CHECK_IN = "com.zendavel.koimeeter.BindingService.ACTION_CHECK_IN"
        private const val ACTION_BIND_RECEIVED = "com.zendavel.koimeeter.BindingService.ACTION_BIND_RECEIVED"

        fun sendCheckIn(context: Context) {
            Intent(context, BindingService::class.java).let {
                it.setPackage(context.packageName)
                it.action = ACTION_CHECK_IN
                context.startService(it)
            }
        }
        /**
         * expire is in seconds, and onStartCommand multiplies it by 1000 before comparing it with
         * the current time.
         */
        fun sendBindReceived(context: Context, expire: Long, nonce: String) {
            Intent(context, BindingService::class.java).let {
                it.setPackage(context.packageName)
                it.action = ACTION_BIND_RECEIVED
                it.putExtra("expire", expire)
                it.putExtra("nonce", nonce)
                context.startService(it)
            }
        }
    }
}
