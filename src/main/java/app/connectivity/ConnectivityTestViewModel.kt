/*
 * Runs two connectivity checks from one button: a push-notification round trip and a NAT check
 * that looks for a server-reflexive ICE candidate. Each check has its own LiveData state, moving
 * from NONE to TESTING and then to SUCCESS or FAILED. A main-looper Handler holds a 30-second
 * delayed message per check and marks that check FAILED when the message fires. Reaching an
 * outcome removes the pending message; for the notification check, markNotificationSuccess must be
 * called from outside once the push arrives.
 */
package app.connectivity

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiFactory
import app.contacts.AppPreferences
import app.contacts.PeerConnectionClient
import app.data.Repository
import app.data.Resource
import logging.Logger
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.videocall.sfu.data.source.remote.models.TurnServerQuery
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import videocall.sfu.SFUVideoCallViewModel

class ConnectivityTestViewModel(
        private val application: Application,
        private val prefMgr: AppPreferences,
        private val repo: Repository
) : AndroidViewModel(application) {

    companion object {
        /**
         * Message codes that tell the handler which check timed out; they must differ so that
         * removeMessages cancels only one check's timer.
         */
        const val NOTIFICATION_TEST_TIMEOUT = 100
        const val NAT_STUN_TEST_TIMEOUT = 200
    }

    private var notificationState = MutableLiveData<TestState>(TestState.NONE)
    val notificationStateLive: LiveData<TestState> = notificationState
    private var natStunState = MutableLiveData<TestState>(TestState.NONE)
    val natStunStateLive: LiveData<TestState> = natStunState
    /**
     * The callback runs on the main looper, so it can set value directly; returning false passes
     * the message on to Handler.handleMessage, which does nothing here.
     */
    private val handler =
            Handler(Looper.getMainLooper()) { msg ->
                when (msg.what) {
                    NOTIFICATION_TEST_TIMEOUT -> notificationState.value = TestState.FAILED
                    NAT_STUN_TEST_TIMEOUT -> natStunState.value = TestState.FAILED
                }
                false
            }

    private fun startNotificationTest() {
        viewModelScope.launch {
            notificationState.value = TestState.TESTING
            // send
            val flow = repo.sendNotification(prefMgr.deviceId)
            // on success, wait 30s for the notification
            flow.collectLatest {
                when (it.status) {
                    // The timeout starts only after the server accepts the send, so the push has
                    // 30 * 1000 = 30000 ms to arrive before the state becomes FAILED; other
                    // statuses, such as loading, change nothing.
                    Resource.Status.SUCCESS ->
                            handler.sendMessageDelayed(
                                    handler.obtainMessage(NOTIFICATION_TEST_TIMEOUT),
                                    30 * 1000
                            )
                    Resource.Status.ERROR -> {
                        notificationState.value = TestState.FAILED
                        Logger.e(Log.getStackTraceString(it.error?.throwable))
                    }
                    else -> {}
                }
            }
        }
    }

    private fun startNatStunTest() {
        natStunState.value = TestState.TESTING
        // The timer starts before the TURN query, so a slow query also counts against the 30
        // seconds.
        handler.sendMessageDelayed(
                handler.obtainMessage(NAT_STUN_TEST_TIMEOUT),
                30 * 1000
        ) // wait 30s
        viewModelScope.launch {
            val queryJsonStr =
                    Moshi.Builder()
                            .build()
                            .adapter(TurnServerQuery::class.java)
                            .toJson(
                                    TurnServerQuery(
                                            prefMgr.accessToken,
                                            prefMgr.deviceId
                                    )
                            )
            // The JSON holding the access token and device id is sent as URL-safe Base64 with no
            // line breaks, so it can be passed as a single request value.
            val queryUrlSafeBase64Str =
                    Base64.encodeToString(queryJsonStr.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
            val turnService = ApiFactory.instance().turnService()
            val turnResponse = turnService.getTurnServer(queryUrlSafeBase64Str)
            val servers = arrayListOf<PeerConnection.IceServer>()
            // A failed response or a null body adds no TURN entries, and the test then gathers
            // candidates using only the default STUN server.
            if (turnResponse.isSuccessful) {
                val t = turnResponse.body()
                t?.let {
                    for (uri in t.uris) {
                        servers.add(
                                PeerConnection.IceServer.builder(uri)
                                        .setUsername(t.username)
                                        .setPassword(t.password)
                                        .createIceServer()
                        )
                    }
                }
            }
            // The first default STUN server is always appended, so a server-reflexive candidate
            // can still appear without TURN credentials.
            servers.add(
                    PeerConnection.IceServer.builder(SFUVideoCallViewModel.defaultStunServers[0]).createIceServer()
            )
            // create PeerConnection
            val peerConnectionClient = PeerConnectionClient(application.applicationContext)
            peerConnectionClient.connect(servers, object : PeerConnectionClient.Listener {

                // Records whether a srflx candidate was seen, so onComplete can tell an empty
                // gathering from a successful one.
                private var candidateFound = false
                override fun onError(e: Exception) {
                    // postValue can be called from any thread, so the state update works whichever
                    // thread the client uses for callbacks.
                    natStunState.postValue(TestState.FAILED)
                    handler.removeMessages(NAT_STUN_TEST_TIMEOUT)
                }

                override fun onComplete() {
                    if (!candidateFound) {
                        natStunState.postValue(TestState.FAILED)
                    }
                    handler.removeMessages(NAT_STUN_TEST_TIMEOUT)
                }

                override fun onIceCandidate(candidate: IceCandidate) {
                    // An ICE candidate line containing "typ srflx" carries the public address that
                    // a STUN server reported, which shows that NAT traversal through STUN worked.
                    if (candidate.sdp.contains("srflx")) {
                        candidateFound = true
                        natStunState.postValue(TestState.SUCCESS)
                        handler.removeMessages(NAT_STUN_TEST_TIMEOUT)
                    }
                }
            })
        }
    }

    /** notification received */
    fun markNotificationSuccess() {
        // If the timeout has already fired, this call changes the state from FAILED to SUCCESS.
        notificationState.value = TestState.SUCCESS
        handler.removeMessages(NOTIFICATION_TEST_TIMEOUT)
    }

    fun onStartTestClick(v: View) {
        when (v.id) {
            // Both checks start together and run independently, each with its own state and timer.
            R.id.start_test -> {
                startNotificationTest()
                startNatStunTest()
            }
        }
    }
}
