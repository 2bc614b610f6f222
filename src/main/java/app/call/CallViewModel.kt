/*
 * Base view model for a call screen: it holds the LiveData the call UI observes and leaves
 * signalling, device choice and call control to subclasses through abstract hooks. Panel and
 * control visibility is driven by delayed messages on messageHandler. showControlPanel shows both
 * at once and schedules MSG_HIDE_PANEL 30 s later, while hideControlPanel and hideCallControls
 * schedule their hide 100 ms out. handleControlMessage then applies each hide on the handler's
 * thread. Peer taps from PeerView arrive through onPeerClicked and go to selectDevice, and several
 * lateinit members must be stored by the subclass before they are read.
 */
package app.call

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.call2.CallStatus
import app.call2.IceStatsReporter
import app.call.CallProtocol
import common.Event
import logging.Logger
import rtc.AppRTCAudioManager
import app.rtc.RtcArch
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.rtc.room.StatsReport
import com.zendavel.rtc.room.TransportStats
import com.zendavel.rtc.room.VideoScalingType
import java.lang.ref.WeakReference
import java.util.HashMap
import org.json.JSONObject

abstract class CallViewModel(private val context: Application) : AndroidViewModel(context), PeerView.PeerClickListener {

    /**
     * Delay before the automatic panel hide after showControlPanel: 30 * 1000 = 30000 ms.
     */
    private val hideDelayMillis = 30 * 1000L
    protected val hideDelay: Int = 60
    /**
     * Built during construction with the current thread's Looper, so the view model must be
     * created on a thread that has one, or the !! throws; every control message is handled on that
     * thread.
     */
    val messageHandler: ControlHandler = ControlHandler(this)
    /**
     * Only written through setLastInteraction and only read through getLastInteraction; nothing in
     * this class compares it with a delay.
     */
    private var lastInteraction: Long = 0
    /**
     * panelShown and controlsVisible mirror the last value posted to actionEnabled and
     * controlsLive, so subclasses can read the state synchronously through isPanelShown and
     * isControlsVisible.
     */
    private var panelShown = false
    private var controlsVisible = false
    /**
     * Written only through storeLocalPeerId.
     */
    lateinit var localPeerId: String
        private set
    private lateinit var reporter: IceStatsReporter
    lateinit var audioManager: AppRTCAudioManager
    private var audioMuted = false

    /**
     * Holds the view model through a WeakReference, so a delayed hide waiting in the queue does
     * not keep the view model reachable; once it has been collected, arriving messages are dropped
     * without effect.
     */
    class ControlHandler(viewModel: CallViewModel) : Handler(Looper.myLooper()!!) {

        private val viewModelRef: WeakReference<CallViewModel> = WeakReference(viewModel)

        override fun handleMessage(msg: Message) {
            val viewModel: CallViewModel? = viewModelRef.get()
            if (viewModel != null) {
                viewModel.handleControlMessage(msg)
            }
        }
    }

    /**
     * Open for subclasses to add message codes; unknown codes pass through the when untouched. The
     * two hides are independent: MSG_HIDE_PANEL clears only the panel flag, MSG_HIDE_CALL_CONTROLS
     * clears only the controls flag, and each posts only to its own LiveData.
     */
    protected open fun handleControlMessage(msg: Message) {
        Logger.d("handleMessage " + msg.what)
        when (msg.what) {
            MSG_HIDE_PANEL -> {
                panelShown = false
                // postValue hands the value to the main thread later; if several are posted before
                // it runs, observers see only the last one.
                actionEnabled.postValue(panelShown)
            }
            MSG_HIDE_CALL_CONTROLS -> {
                // Passes true here, where showControlPanel passes false, so the two calls pair up
                // across a show and a later hide of the controls.
                stateHolder.setOthersAudio(true)
                controlsVisible = false
                controlsLive.postValue(controlsVisible)
            }
        }
    }

    abstract fun onPeerJoined(peerId: String)

    abstract fun onTransferCall(json: JSONObject)

    abstract fun callSfu(host: String, sfuPending: Boolean)

    abstract fun onContactsLoaded(contacts: List<Contacts>)

    abstract fun onViewClicked(view: View)

    abstract fun onPauseCall()

    abstract fun onResumeCall()

    abstract fun hangUp()

    abstract fun selectDevice(deviceId: String)

    abstract fun onScreenShareStarted(data: Intent)

    abstract fun startCall(host: String, partnerCode: String, self: String, session: String, enabled: Boolean)

    abstract fun onAnswerReceived(callee: String, session: String, deviceType: String, answerType: CallProtocol.AnswerType)

    abstract fun onRejectReceived(rejectType: CallProtocol.RejectType, rejectState: CallProtocol.RejectState, callee: String, session: String, transferTarget: String)

    abstract fun onPeersUpdated()

    /**
     * Once this runs, hasLocalPeerId and isCalling return true and localPeerId can be read.
     */
    protected fun storeLocalPeerId(peerId: String) {
        this.localPeerId = peerId
    }

    /**
     * PeerView click callback: the tapped peer's id goes straight to the subclass's selectDevice.
     */
    override fun onPeerClicked(id: String) {
        selectDevice(id)
    }

    /**
     * Replaces the instance; signalLevel returns the new one from here on. Anything that
     * kept the previous instance keeps observing that one.
     */
    protected fun storeSpeakerState(signalLevel: MutableLiveData<Int>) {
        this.signalLevel = signalLevel
    }

    protected fun storeReporter(reporter: IceStatsReporter) {
        this.reporter = reporter
    }

    protected fun setLastInteraction(time: Long) {
        this.lastInteraction = time
    }

    fun setAudioMuted(audioMuted: Boolean) {
        this.audioMuted = audioMuted
    }

    val cameraEnabled = MutableLiveData<Boolean>(true)
    val audioEnabled = MutableLiveData<Boolean>(true)
    val actionEnabled = MutableLiveData<Boolean>(true)
    private val controlsLive = MutableLiveData<Boolean>(true)
    /**
     * Starts as a LiveData holding no value until something is posted or storeSpeakerState swaps
     * in another instance.
     */
    var signalLevel = MutableLiveData<Int>()
        private set
    val statsReport = MutableLiveData<StatsReport>()
    val transportStats = MutableLiveData<TransportStats>()
    private val statusText = MutableLiveData<String>()
    val archState = MutableLiveData<Event<RtcArch>>()
    val callStatus = MutableLiveData<CallStatus>()
    val videoScalingType = MutableLiveData<VideoScalingType>(VideoScalingType.SCALE_ASPECT_FILL)
    val speakerState = MutableLiveData(false)
    val screenCaptureRequest = MutableLiveData<Event<Boolean>>()
    /** Shows the screen-sharing notice with its stop button. */
    val screenNotice = MutableLiveData<Boolean>(false)
    private val loadingLive = MutableLiveData<Boolean>(false)
    val speakerMap: HashMap<String, Int> = HashMap()
    val stateHolder = PeerManager()

    /**
     * These getters return the mutable instances, so callers can post to controlsLive, statusText
     * and loadingLive even though those fields are private.
     */
    fun getControlsLive(): MutableLiveData<Boolean> = controlsLive
    fun getStatusText(): MutableLiveData<String> = statusText
    fun getLoadingLive(): MutableLiveData<Boolean> = loadingLive

    // Read by the video-call binding: the panel shown, the sharing notice (its CameraOn), the
    // camera and microphone states, the scaling type.
    fun getPanelLive(): LiveData<Boolean> = actionEnabled
    fun getCameraOn(): LiveData<Boolean> = screenNotice
    fun getCameraLive(): LiveData<Boolean> = cameraEnabled
    fun getMicLive(): LiveData<Boolean> = audioEnabled
    fun getScalingTypeLive(): LiveData<VideoScalingType> = videoScalingType

    /** A tap on the screen-sharing notice brings the controls back. */
    fun onCallClick() = showControlPanel()

    protected fun isPanelShown() = panelShown
    protected fun isControlsVisible() = controlsVisible
    fun getLastInteraction() = lastInteraction
    protected fun getReporter(): IceStatsReporter = reporter
    fun isAudioMuted() = audioMuted

    /**
     * localPeerId throws UninitializedPropertyAccessException until storeLocalPeerId has run, so
     * check this first. hasReporter plays the same role for getReporter. audioManager throws until
     * it is set.
     */
    fun hasLocalPeerId() = this::localPeerId.isInitialized

    /** True once this side is in the call, i.e. its local peer exists. */
    val isCalling get() = hasLocalPeerId()
    protected fun hasReporter() = this::reporter.isInitialized

    /**
     * Shows panel and controls together and restarts the 30-second auto-hide. Any pending
     * MSG_HIDE_PANEL is removed first, so repeated calls push the hide back rather than stacking
     * several. Example: calls at t = 0 s and t = 20 s leave a single hide, due at t = 50 s.
     */
    fun showControlPanel() {
        Logger.d("showControlPanel")
        panelShown = true
        actionEnabled.postValue(panelShown)

        controlsVisible = true
        controlsLive.postValue(controlsVisible)

        stateHolder.setOthersAudio(false)

        messageHandler.removeMessages(MSG_HIDE_PANEL)
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, hideDelayMillis)
    }

    /**
     * Replaces any pending 30-second hide with one due 100 ms from now, so the panel closes almost
     * at once, but still through handleControlMessage on the handler's thread.
     */
    fun hideControlPanel() {
        Logger.d("hideControlPanel")
        // Remove old message
        messageHandler.removeMessages(MSG_HIDE_PANEL)
        // Arrange a new one
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, 100)
    }

    /**
     * Same pattern for the call controls: a second call within 100 ms replaces the pending
     * message, so only one MSG_HIDE_CALL_CONTROLS runs.
     */
    fun hideCallControls() {
        messageHandler.removeMessages(MSG_HIDE_CALL_CONTROLS)
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CALL_CONTROLS, 100)
    }

    /**
     * Message codes for messageHandler; they must differ from each other and from any code a
     * subclass adds to handleControlMessage.
     */
    companion object {
        const val MSG_HIDE_PANEL = 100
        const val MSG_HIDE_CALL_CONTROLS = 101
    }
}
