package app.call

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.call2.CallNotifier
import app.call2.CallStatus
import app.call2.IceStatsReporter
import app.call.CallProtocol
import common.Event
import logging.Logger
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
     * 30 * 1000 = 30000 ms until the panel hides on its own.
     */
    private val hideDelayMillis = 30 * 1000L
    protected val hideDelay: Int = 60
    private val messageHandler: ControlHandler = ControlHandler(this)
    private var lastInteraction: Long = 0
    private var panelShown = false
    private var controlsVisible = false
    private lateinit var localPeerId: String
    private lateinit var reporter: IceStatsReporter
    private lateinit var appRTCAudioManager: CallNotifier
    private var audioMuted = false

    /**
     * Binds to the looper of the constructing thread; the `!!` throws if that thread has no
     * Looper, so the view model must be created on a looper thread. The weak reference keeps
     * pending delayed messages from holding the view model alive. Messages that arrive after it is
     * collected are dropped.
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
     * Runs on the handler's looper thread. Codes other than the two below are ignored here.
     */
    protected open fun handleControlMessage(msg: Message) {
        Logger.d("handleMessage " + msg.what)
        when (msg.what) {
            MSG_HIDE_PANEL -> {
                panelShown = false
                panelLive.n(panelShown)
            }
            MSG_HIDE_CALL_CONTROLS -> {
                // Reverses the setOthersAudio(false) made in showControlPanel.
                stateHolder.setOthersAudio(true)
                controlsVisible = false
                controlsLive.n(controlsVisible)
            }
        }
    }

    abstract fun onPeerJoined(peerId: String)

    abstract fun onTransferCall(json: JSONObject)

    abstract fun onPeerAudioToggled(peerId: String, isEnabled: Boolean)

    abstract fun onContactsLoaded(contacts: List<Contacts>)

    abstract fun onViewClicked(view: View)

    abstract fun switchCamera()

    abstract fun toggleMute()

    abstract fun hangUp()

    abstract fun selectPeer(peerId: String)

    abstract fun handleIntent(intent: Intent)

    abstract fun connect(roomDomain: String, koiCode: String, displayName: String, accessToken: String, isRinging: Boolean)

    abstract fun answerCall(koiCode: String, avatarUrl: String, hostCode: String, answerType: CallProtocol.AnswerType)

    abstract fun rejectCall(rejectType: CallProtocol.RejectType, rejectState: CallProtocol.RejectState, avatarUrl: String, hostCode: String, koiName: String)

    abstract fun release()

    protected fun storeLocalPeerId(peerId: String) {
        this.localPeerId = peerId
    }

    override fun onPeerClicked(id: String) {
        selectPeer(id)
    }

    /**
     * Replaces the instance; getResolutionLive returns the new one from here on. Anything that
     * kept the previous instance keeps observing that one.
     */
    protected fun storeSpeakerState(resolutionLive: MutableLiveData<Int>) {
        this.resolutionLive = resolutionLive
    }

    protected fun storeReporter(reporter: IceStatsReporter) {
        this.reporter = reporter
    }

    protected fun storeAudioManager(audioManager: CallNotifier) {
        this.appRTCAudioManager = audioManager
    }

    fun setAudioManager(audioMgr: CallNotifier) {
        storeAudioManager(audioMgr)
    }

    protected fun setLastInteraction(time: Long) {
        this.lastInteraction = time
    }

    fun setAudioMuted(audioMuted: Boolean) {
        this.audioMuted = audioMuted
    }

    private val cameraLive = MutableLiveData<Boolean>(true)
    private val micLive = MutableLiveData<Boolean>(true)
    private val panelLive = MutableLiveData<Boolean>(true)
    private val controlsLive = MutableLiveData<Boolean>(true)
    private var resolutionLive = MutableLiveData<Int>()
    private val statsLive = MutableLiveData<StatsReport>()
    private val transportStatsLive = MutableLiveData<TransportStats>()
    private val statusText = MutableLiveData<String>()
    private val rtcArchEvent = MutableLiveData<Event<RtcArch>>()
    private val callStatusLive = MutableLiveData<CallStatus>()
    private val scalingTypeLive = MutableLiveData<VideoScalingType>(VideoScalingType.SCALE_ASPECT_FILL)
    private val speakingLive = MutableLiveData(false)
    private val boolEvent = MutableLiveData<Event<Boolean>>()
    private val loadingLive = MutableLiveData<Boolean>(false)
    private val speakerMap: HashMap<String, Int> = HashMap()
    private val stateHolder = PeerManager()

    fun getCameraLive(): MutableLiveData<Boolean> = cameraLive
    fun getMicLive(): MutableLiveData<Boolean> = micLive
    fun getPanelLive(): MutableLiveData<Boolean> = panelLive
    fun getControlsLive(): MutableLiveData<Boolean> = controlsLive
    fun getResolutionLive(): MutableLiveData<Int> = resolutionLive
    fun getStatsLive(): MutableLiveData<StatsReport> = statsLive
    fun getTransportStatsLive(): MutableLiveData<TransportStats> = transportStatsLive
    fun getStatusText(): MutableLiveData<String> = statusText
    fun getRtcArchEvent(): MutableLiveData<Event<RtcArch>> = rtcArchEvent
    fun getCallStatusLive(): MutableLiveData<CallStatus> = callStatusLive
    fun getScalingTypeLive(): MutableLiveData<VideoScalingType> = scalingTypeLive
    fun getSpeakingLive(): MutableLiveData<Boolean> = speakingLive
    fun getBoolEvent(): MutableLiveData<Event<Boolean>> = boolEvent
    fun getLoadingLive(): MutableLiveData<Boolean> = loadingLive
    fun getSpeakerMap(): HashMap<String, Int> = speakerMap
    fun getStateHolder() = stateHolder

    protected fun isPanelShown() = panelShown
    protected fun isControlsVisible() = controlsVisible
    protected fun getMessageHandler() = messageHandler
    fun getLastInteraction() = lastInteraction
    protected fun getReporter(): IceStatsReporter = reporter
    protected fun getAudioManager(): CallNotifier = appRTCAudioManager
    fun isAudioMuted() = audioMuted

    /**
     * getLocalPeerId throws UninitializedPropertyAccessException until storeLocalPeerId has run,
     * so check this first. hasReporter plays the same role for getReporter. getAudioManager throws
     * until storeAudioManager or setAudioManager has run.
     */
    fun hasLocalPeerId() = this::localPeerId.isInitialized
    fun getLocalPeerId(): String = localPeerId
    protected fun hasReporter() = this::reporter.isInitialized

    /**
     * Removing before re-posting restarts the countdown, so each call keeps the panel up for a
     * full 30000 ms instead of letting an earlier pending hide fire.
     */
    fun showControlPanel() {
        Logger.d("showControlPanel")
        panelShown = true
        panelLive.n(panelShown)

        controlsVisible = true
        controlsLive.n(controlsVisible)

        stateHolder.setOthersAudio(false)

        messageHandler.removeMessages(MSG_HIDE_PANEL)
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, hideDelayMillis)
    }

    /**
     * Reuses MSG_HIDE_PANEL, so this replaces any pending 30-second hide and the panel hides after
     * 100 ms.
     */
    fun hideControlPanel() {
        Logger.d("hideControlPanel")
        // Remove old message
        messageHandler.removeMessages(MSG_HIDE_PANEL)
        // Arrange a new one
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, 100)
    }

    /**
     * Uses its own message code, so scheduling this hide never cancels a pending panel hide, and
     * the reverse also holds.
     */
    fun hideCallControls() {
        messageHandler.removeMessages(MSG_HIDE_CALL_CONTROLS)
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CALL_CONTROLS, 100)
    }

    companion object {
        /**
         * removeMessages matches on these codes, so they must stay distinct.
         */
        const val MSG_HIDE_PANEL = 100
        const val MSG_HIDE_CALL_CONTROLS = 101
    }
}
