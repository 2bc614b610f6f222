/*
 * Runs the in-call screen of a video call. It reads call parameters from the host activity's
 * intent, asks the activity for a call controller and starts the call, then mirrors the
 * controller's LiveData (peers, status, resolution, controls) into a bound layout of one main and
 * twelve small video containers. Answer and reject broadcasts are forwarded to the controller, and
 * an answer whose callee_type falls within "NAS,QNE" moves the call from P2P to SFU through
 * connectToArch, which replaces the controller and re-attaches observers. onCreate must run before
 * onCreateView, since the view reads viewModel and appRTCAudioManager set there. A one-second
 * timer refreshes speaking indicators, and pausing posts an ongoing-call notification that
 * resuming or destroying removes.
 */
package com.zendavel.koimeeter.videocall.p2p.ui.videocall

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import app.rtc.RtcArch
import app.call.CallViewModel
import app.call.PeerView
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.dialog.BottomMenuDialog
import com.zendavel.koimeeter.dialog.MessageDialog
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import com.zendavel.koimeeter.videocall.p2p.ui.invite.InviteDialog
import com.zendavel.rtc.room.Resolution
import com.zendavel.rtc.room.VideoScalingType
import app.call.CallProtocol
import common.EventObserver
import app.contacts.ContactsHelper
import app.binding.FragmentVideoCallBinding
import app.errors.ErrorDialogManager
import logging.Logger
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import rtc.AppRTCAudioManager
import app.call2.CallNotifier
import app.call2.CallState
import app.call2.CallStatus
import app.call2.RoomManager
import videocall.sfu.SFUVideoCallViewModel

class VideoCallFragment : Fragment() {

    private lateinit var binding: FragmentVideoCallBinding
    private lateinit var viewModel: CallViewModel
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var container: ViewGroup

    private lateinit var host: String
    private lateinit var partnerCode: String
    private lateinit var self: String

    private lateinit var partner: String
    private lateinit var session: String
    /**
     * Slot list filled in onCreateView: index 0 is the main view container and indices 1 to 12 are
     * the small subviews. onPeersChanged puts the peer at position i of the peer map into slot i.
     */
    private val subviewContainers: MutableList<FrameLayout> = mutableListOf() //播放video的地方
    /**
     * Runs parallel to subviewContainers. userNames[i] holds the peer-map key currently attached
     * to slot i, or "" for a slot that still needs a view, so onPeersChanged reattaches only the
     * slots whose key changed.
     */
    private val userNames: MutableList<String> = mutableListOf()

    /**
     * Receiver callbacks post through this handler, so controller calls run on the looper of the
     * thread that constructed the fragment.
     */
    private val handler = Handler()
    /**
     * Slide transitions used by onActionEnabledChanged: the top bar animates with bottomGravity
     * and the bottom bar with topGravity.
     */
    private val endGravity = Slide(Gravity.END)
    private val topGravity = Slide(Gravity.TOP)
    private val bottomGravity = Slide(Gravity.BOTTOM)

    private val viewStateHelper: Fade = Fade()
    private lateinit var appRTCAudioManager: AppRTCAudioManager
    /**
     * Screen-capture permission result, kept after the first grant so later share requests skip
     * the system prompt.
     */
    private var screenCaptureIntent: Intent? = null
    /**
     * Tunnel list handed to the SFU controller. It is filled from the intent or saved state, or
     * extended with entries from an answer's metadata.
     */
    private var meetingTunnels: ArrayList<String> = ArrayList()
    /**
     * Current call architecture. It starts as P2P, may be replaced from the intent or saved state
     * in onCreate, and is changed afterwards only by connectToArch, which returns early once it is
     * SFU.
     */
    private var rtcArch = RtcArch.P2P
    /**
     * Set when a move to SFU is under way, either by connectToArch or by an SFU archState event.
     * onCallStateChanged leaves the activity open when COMPLETE arrives while this is true.
     */
    private var sfuReady = false

    private var peerCount = 0

    /**
     * Drives the speaking-indicator refresh scheduled in onCreate; it is cancelled in onDestroy.
     */
    private val timer = Timer()

    /**
     * Picks the action by comparing the tapped item's text with the same string resources
     * onMoreMenuClick used to build the menu, so both places must stay in step.
     */
    private val bottomMenuListener = object : BottomMenuDialog.ItemClickListener {
        override fun onItemClick(position: Int, itemText: String) {
            if (itemText == getString(R.string.meetingcall_share_screen)) { //共享
                requestScreenCapture()
            } else if (itemText == getString(R.string.meetingcall_invite)) { //邀请
                val identities: List<String>
                val filteredType: InviteDialog.Filter
                // The invite dialog is given the identities already in the call. P2P peers are
                // listed by peer id with the DEVICE_ID filter and SFU peers by koi code with the
                // KOICODE filter; any other architecture opens no dialog.
                when (rtcArch) {
                    RtcArch.P2P -> {
                        identities = viewModel.stateHolder.getPeerMap().value?.values?.map { it.getPeerId() } ?: emptyList()
                        filteredType = InviteDialog.Filter.DEVICE_ID
                    }
                    RtcArch.SFU -> {
                        identities = viewModel.stateHolder.getPeerMap().value?.values?.map { it.getKoiCode() } ?: emptyList()
                        filteredType = InviteDialog.Filter.KOICODE
                    }
                    else -> { return }
                }
                InviteDialog.newInstance(filteredType, identities).show(parentFragmentManager, "InviteDialog")
            }
        }
    }

    /**
     * Handles the local broadcasts registered in onCreate. Only the reject and answer actions are
     * acted on; any other action, including the registered cancel action, only produces the log
     * line.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == null) {
                Logger.e("action is invalid.")
                return
            }
            Logger.d("onReceive $action")
            if (action == "com.zendavel.videocall.service.MessageDispatcher.REJECT_RECEIVED") {
                val partner = intent.getStringExtra("extra_partner") ?: ""
                val session = intent.getStringExtra("extra_session") ?: ""
                // Both serializable extras are cast without a null check, so the sender must
                // include requestType and state.
                val requestType = intent.getSerializableExtra("requestType") as CallProtocol.RejectType
                val state = intent.getSerializableExtra("state") as CallProtocol.RejectState
                val deviceId = intent.getStringExtra("device_id") ?: ""
                // Extras are read in onReceive, then the controller call is posted to the handler.
                handler.post {
                    viewModel.onRejectReceived(requestType, state, partner, session, deviceId)
                }
            } else if (action == "com.zendavel.videocall.service.MessageDispatcher.ANSWER_RECEIVED") {
                val partner = intent.getStringExtra("extra_partner") ?: ""
                val session = intent.getStringExtra("extra_session") ?: ""
                // extra_metadata is parsed as a JSON string. callee_type decides whether the call
                // moves to SFU, and gateway and extra_meeting_tunnel are read only in that case.
                val extras = JSONObject(intent.getStringExtra("extra_metadata"))
                val deviceType = extras.optString("callee_type")
                val answerType = intent.getSerializableExtra("answer_type") as CallProtocol.AnswerType
                handler.post {
                    viewModel.onAnswerReceived(partner, session, deviceType, answerType)
                    if (deviceType.isNullOrEmpty() == false) {
                        // Substring test against "NAS,QNE", so "NAS" and "QNE" both match. The
                        // tunnel array is then required, and its entries are appended to
                        // meetingTunnels before the switch.
                        if ("NAS,QNE".contains(deviceType)) {
                            val gateway = extras.optString("gateway")
                            val tunnels = extras.optJSONArray("extra_meeting_tunnel")
                            for (i in 0 until tunnels!!.length()) {
                                meetingTunnels.add(tunnels.get(i).toString())
                            }
                            connectToArch(RtcArch.SFU, "", partner, gateway, meetingTunnels)
                        }
                    }
                }
            }
        }
    }

    /**
     * Relies on onCreate having set viewModel and appRTCAudioManager. The binding gets this
     * fragment as lifecycle owner so layout expressions follow the controller's LiveData.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.d("onCreateView")
        this.layoutInflater = inflater
        // container is required to be non-null, so this fragment must be added into a parent view.
        this.container = container!!

        binding = FragmentVideoCallBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        // Reassigned in connectToArch when the controller is replaced.
        binding.viewModel = viewModel

        // Empties slots left from an earlier view of this fragment before refilling the list in
        // display order, main container first.
        subviewContainers.forEach {
            it.removeAllViews()
        }
        subviewContainers.clear()
        userNames.clear()
        subviewContainers.add(binding.fragmentVideoCallMainviewContainer)
        subviewContainers.add(binding.fragmentVideoCallSubview0Container)
        subviewContainers.add(binding.fragmentVideoCallSubview1Container)
        subviewContainers.add(binding.fragmentVideoCallSubview2Container)
        subviewContainers.add(binding.fragmentVideoCallSubview3Container)
        subviewContainers.add(binding.fragmentVideoCallSubview4Container)
        subviewContainers.add(binding.fragmentVideoCallSubview5Container)
        subviewContainers.add(binding.fragmentVideoCallSubview6Container)
        subviewContainers.add(binding.fragmentVideoCallSubview7Container)
        subviewContainers.add(binding.fragmentVideoCallSubview8Container)
        subviewContainers.add(binding.fragmentVideoCallSubview9Container)
        subviewContainers.add(binding.fragmentVideoCallSubview10Container)
        subviewContainers.add(binding.fragmentVideoCallSubview11Container)

        binding.moreButton.setOnClickListener {
            onMoreMenuClick(it)
        }

        // Result from the invite flow. A code shorter than 8 characters is rejected with a toast.
        // With a Contacts parcel the contact is handed to the controller directly; otherwise it is
        // looked up by koi code.
        setFragmentResultListener("request_invite") { key, bundle ->
            if (key == "request_invite") {
                val code = bundle.getString("koicode", "")
                val contacts = bundle.getParcelable<Parcelable>("extra_contacts") as? Contacts
                // message is used only on paths that end in a toast; every path that hands peers
                // to the controller returns from the listener before reaching
                // showToastFromFragment.
                val message = if (code.length < 8) { getString(R.string.scan_invalid_koicode) }
                else {
                    val peers = mutableListOf<Contacts>()
                    if (contacts != null) {
                        // In an SFU call, a contact whose deviceType falls within "NAS,QNE" is
                        // refused with an alert. The isNotEmpty check matters because an empty
                        // string is contained in every string.
                        if (rtcArch == RtcArch.SFU) {
                            if (contacts.deviceType.isNotEmpty() && "NAS,QNE".contains(contacts.deviceType)) {
                                getString(R.string.videocall_invite_koibox_alert)
                            } else {
                                peers.add(contacts)
                                viewModel.onContactsLoaded(peers)
                                return@setFragmentResultListener
                            }
                        } else {
                            peers.add(contacts)
                            viewModel.onContactsLoaded(peers)
                            return@setFragmentResultListener
                        }
                    }
                    else {
                        // Asynchronous lookup. The callback does its own toasting or loading, and
                        // cancelAll runs after either outcome.
                        val contactsHelper = ContactsHelper.getOrCreate(requireActivity().application)
                        contactsHelper.queryByKoiCode(code, object: ContactsHelper.ContactsListener {
                            override fun onError(t: Throwable) {
                                Logger.e(Log.getStackTraceString(t))
                                showToastFromFragment(getString(R.string.scan_invalid_koicode))
                                contactsHelper.cancelAll()
                            }

                            override fun onSuccess(result: Contacts?) {
                                if (result == null) {
                                    showToastFromFragment(getString(R.string.scan_invalid_koicode))
                                } else {
                                    if (rtcArch == RtcArch.SFU) {
                                        if (result.deviceType.isNotEmpty() && "NAS,QNE".contains(result.deviceType)) {
                                            showToastFromFragment(getString(R.string.videocall_invite_koibox_alert))
                                        } else {
                                            peers.add(result)
                                            viewModel.onContactsLoaded(peers)
                                        }
                                    } else {
                                        peers.add(result)
                                        viewModel.onContactsLoaded(peers)
                                    }
                                }
                                contactsHelper.cancelAll()
                            }
                        })
                        return@setFragmentResultListener
                    }
                }
                showToastFromFragment(message)
            }
        }

        // The tick listener replaces the default text with an HH:MM:SS value computed from base,
        // so calls past an hour show the hours field.
        binding.chronometerCall.setOnChronometerTickListener {
            updateElapsedTime(binding.chronometerCall)
        }
        // Counting from the controller's last-interaction time, rather than from when this view
        // was made, keeps the shown duration continuous when the view is rebuilt.
        binding.chronometerCall.base = viewModel.getLastInteraction() //视频的播放了多久
        binding.chronometerCall.start()

        viewModel.signalLevel.observe(viewLifecycleOwner) {
            updateSignalIcon(it)
        }
        // Sets the icon once from the current device, then follows later device changes through
        // the audio manager's listener.
        updateSpeakerButton(appRTCAudioManager.selectedAudioDevice)
        appRTCAudioManager.setSelectedListener { selectedAudioDevice, _ ->
            updateSpeakerButton(selectedAudioDevice)
        }

        observeViewModel()//主要是监听 参与人数变化 标题变化，分辨率的变化
        // Padding and subview weights are applied for the starting orientation here.
        // onConfigurationChanged repeats the navigation-bar and weight parts on rotation.
        applyStatusBarPadding(resources.configuration.orientation)
        updateSubviewLayout(resources.configuration.orientation)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d("onViewCreated")
    }

    /**
     * Sets up what the view needs, in this order: audio manager, broadcast receiver, call
     * parameters, architecture, and controller. It then starts the call, registers the back-press
     * guard and schedules the indicator timer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d("onCreate")
        super.onCreate(savedInstanceState)

        appRTCAudioManager = AppRTCAudioManager.getInstance(requireContext())
        appRTCAudioManager.audioEnabled = false
        val intentFilter = IntentFilter("com.zendavel.videocall.service.MessageDispatcher.REJECT_RECEIVED")//注册广播
        intentFilter.addAction("com.zendavel.videocall.service.MessageDispatcher.CANCEL_RECEIVED")
        intentFilter.addAction("com.zendavel.videocall.service.MessageDispatcher.ANSWER_RECEIVED")
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(messageReceiver, intentFilter)

        val intent = requireActivity().intent
        // The host, self, partner and session extras are mandatory, and a missing one throws here.
        // partnerCode may be absent, in which case it becomes empty.
        host = intent.getStringExtra("extra_host")!!
        self = intent.getStringExtra("extra_self")!!
        partner = intent.getStringExtra("extra_partner")!!
        partnerCode = intent.getStringExtra("extra_partner_code") ?: ""
        session = intent.getStringExtra("extra_session")!!

        // An arch extra that is missing or not an RtcArch leaves rtcArch at P2P.
        intent.getStringArrayListExtra("extra_meeting_tunnel")?.let { meetingTunnels = it }
        (intent.getSerializableExtra("extra_rtc_arch") as? RtcArch)?.let { rtcArch = it }

        // Saved state overrides the intent, so a fragment recreated after moving to SFU keeps SFU
        // and its tunnels.
        if (null != savedInstanceState) {
            (savedInstanceState.getSerializable("extra_rtc_arch") as? RtcArch)?.let { rtcArch = it }
            meetingTunnels = savedInstanceState.getStringArrayList("extra_meeting_tunnel") as ArrayList<String>
        }

        val answerType = intent.getSerializableExtra("answer_type") as CallProtocol.AnswerType?
        val callType = intent.getSerializableExtra("call_type") as CallProtocol.AnswerType?
        Logger.d("answerType $answerType")
        Logger.d("callType $callType")
        // The speaker starts on only when the answer type is VIDEO and the call type is not AUDIO.
        // For example, answer VIDEO with call AUDIO gives speaker off.
        var isSpeakerOn = answerType == CallProtocol.AnswerType.VIDEO

        if (callType == CallProtocol.AnswerType.AUDIO) {
            isSpeakerOn = false
        }

        val activity = requireActivity() as? VideoCallActivity
        // The activity builds the controller for the chosen architecture. The cast and !! make
        // this fragment usable only inside VideoCallActivity.
        viewModel = activity?.createRtcController(rtcArch)!!
        (viewModel as? SFUVideoCallViewModel)?.setTunnels(meetingTunnels)
        viewModel.speakerState.value = isSpeakerOn
        viewModel.audioManager = appRTCAudioManager
        viewModel.startCall(host, partnerCode, self, session, isSpeakerOn)

        // A back press asks for confirmation and hangs up only on the positive button. The
        // callback is tied to this fragment's lifecycle.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Logger.d("OnBackPressed")
                    val builder = MessageDialog.Builder()
                        .setMessage(getString(R.string.end_call_confirm))
                        .setPositiveButton(getString(R.string.end_call_yes)) { _, _ ->
                            viewModel.hangUp()
                        }.setNegativeButton(getString(R.string.end_call_no))
                    builder.show(parentFragmentManager)
                }
            })

        // Runs every second after a one-second delay. If the controller reported levels, each
        // reported peer's indicator is set on when its level is 0 and off otherwise, and the map
        // is cleared. With no reports, every peer's indicator is turned off. UI updates go through
        // runOnUiThread because TimerTask runs on the timer's own thread.
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    if (viewModel.speakerMap.isNotEmpty()) {
                        val peers = viewModel.speakerMap
                        peers.forEach {
                            val peerId = it.key
                            val level = it.value.toInt()
                            requireActivity().runOnUiThread {
                                viewModel.stateHolder.getPeer(peerId)?.updateSpeakingIndicator(level == 0)
                            }
                        }
                        viewModel.speakerMap.clear()
                    } else {
                        val peerMap = viewModel.stateHolder.getPeerMap().value
                        peerMap?.keys?.forEach { peerId ->
                            requireActivity().runOnUiThread {
                                viewModel.stateHolder.getPeer(peerId)?.updateSpeakingIndicator(false)
                            }
                        }
                    }
                }
            }, 1000, 1000
        )
    }

    /**
     * Removes the notification, receiver and timer set up earlier, and hangs up the controller
     * last.
     */
    override fun onDestroy() {
        Logger.d("onDestroy")
        cancelCallNotification()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageReceiver)
        timer.cancel()
        subviewContainers.clear()
        userNames.clear()
        super.onDestroy()
        viewModel.hangUp()
    }

    /**
     * Leaving the screen during an unfinished call posts the ongoing-call notification; onResume
     * removes it.
     */
    override fun onPause() {
        if (viewModel.callStatus.value != CallStatus.COMPLETE) {
            showCallNotification()
        }
        viewModel.onPauseCall()
        super.onPause()
        Logger.d("onPause")
    }

    override fun onResume() {
        cancelCallNotification()
        viewModel.onResumeCall()
        super.onResume()
        Logger.d("onResume")
    }

    /**
     * Saves the two values that onCreate prefers over the intent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("extra_rtc_arch", rtcArch)
        outState.putStringArrayList("extra_meeting_tunnel", meetingTunnels)
    }

    /**
     * Only landscape and portrait trigger a re-layout. Navigation-bar padding, subview weights and
     * the focused peer's video view are refreshed, while the status-bar offset stays as set in
     * onCreateView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val rotation = newConfig.orientation
        if (Configuration.ORIENTATION_LANDSCAPE == rotation || Configuration.ORIENTATION_PORTRAIT == rotation) { //横屏横转的时候
            applyNavigationBarPadding(rotation)
            updateSubviewLayout(newConfig.orientation)
            val peerView = viewModel.stateHolder.getPeer(viewModel.stateHolder.getFocusedId())
            peerView?.updateVideoView()
        }
    }

    /**
     * Request code 200 pairs this with requestScreenCapture. A granted result is cached and
     * sharing starts; a denied one only logs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                screenCaptureIntent = data
                viewModel.onScreenShareStarted(screenCaptureIntent!!)
            } else {
                Logger.d("MediaProjection permissions must be granted to start ScreenCapturer")
            }
        }
    }

    /**
     * The first request shows the system MediaProjection prompt, and sharing starts in
     * onActivityResult. Later requests reuse the cached result directly.
     */
    private fun requestScreenCapture() {
        Logger.d("Requesting permission to capture screen")
        val result = screenCaptureIntent
        if (result == null) {
            val activity = requireActivity() as VideoCallActivity
            val mediaProjectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(
                mediaProjectionManager.createScreenCaptureIntent(),
                200
            )
        } else {
            viewModel.onScreenShareStarted(result)
        }
    }

    /**
     * Pads the root so content clears the navigation bar. Portrait gets bottom padding. Landscape
     * gets right padding at ROTATION_90 and left padding at ROTATION_270; other rotations leave
     * the padding unchanged. Nothing changes when the platform reports no navigation bar, and a
     * missing height resource gives 0 padding.
     */
    private fun applyNavigationBarPadding(rotation: Int) {
        val rs: Resources = resources

        if (hasNavigationBar(rs)) {
            val id: Int = rs.getIdentifier("navigation_bar_height", "dimen", "android")
            val navBarWidth: Int = if (id > 0) rs.getDimensionPixelSize(id) else 0
            when (rotation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    // Rotation is read from the activity's display on API 30 and above, and from
                    // the window manager's default display below that.
                    val rot: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requireActivity().display!!.rotation
                    } else {
                        (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
                    }
                    Logger.e("Rotation = $rot")
                    if (rot == Surface.ROTATION_90) {
                        binding.root.setPadding(0, 0, navBarWidth, 0)
                    } else if (rot == Surface.ROTATION_270) {
                        binding.root.setPadding(navBarWidth, 0, 0, 0)
                    }
                }
                Configuration.ORIENTATION_PORTRAIT -> binding.root.setPadding(0, 0, 0, navBarWidth)
            }
        }
    }

    /**
     * Sets fragmentVideoCallRoot's guideBegin to the status bar height (0 if the resource is
     * missing), then applies navigation-bar padding for the same orientation.
     */
    private fun applyStatusBarPadding(rotation: Int) {
        val res = resources
        val statusBarIdentifier: Int = res.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if(statusBarIdentifier > 0) res.getDimensionPixelSize(statusBarIdentifier) else 0
        val layoutParams : ConstraintLayout.LayoutParams = binding.fragmentVideoCallRoot.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.guideBegin = statusBarHeight
        binding.fragmentVideoCallRoot.layoutParams = layoutParams

        applyNavigationBarPadding(rotation)
    }

    /**
     * Child 0 of fragmentVideoViewContainer is skipped. The other children get weight 1 along a
     * spread chain and 0.2 across it; the chain is horizontal in portrait and vertical in
     * landscape.
     */
    private fun updateSubviewLayout(orientation: Int) {
        if (Configuration.ORIENTATION_LANDSCAPE == orientation || Configuration.ORIENTATION_PORTRAIT == orientation) { //横屏横转的时候
            val isPortrait = Configuration.ORIENTATION_PORTRAIT == orientation
            binding.fragmentVideoViewContainer.children.forEachIndexed { index, view ->
                if (index != 0) {
                    val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
                    if (isPortrait) { //portrait
                        layoutParams.horizontalWeight = 1.0f
                        layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                        layoutParams.verticalWeight = 0.2f
                    } else {
                        layoutParams.verticalWeight = 1.0f
                        layoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                        layoutParams.horizontalWeight = 0.2f
                    }
                    view.layoutParams = layoutParams
                }
            }
        }
    }

    /**
     * Builds a high-priority call notification whose tap opens VideoCallActivity. On API 26 and
     * above the channel is created first; creating a channel that already exists has no effect, so
     * repeating this on each pause is allowed.
     */
    private fun showCallNotification() {
        val intent = Intent(requireActivity(), VideoCallActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(requireContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val notificationManager = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                    "koimeeter_channel_id",
                    "koimeeter_notification_name",
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(requireContext(), "koimeeter_channel_id")
        builder.setSmallIcon(R.drawable.ic_notification_koimeeter)
            .setContentTitle(getString(R.string.recents_video_call))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)

        val callNotification = builder.build()
        // Shares CALL_NOTIFICATION_ID with cancelCallNotification, so repeated pauses replace one
        // notification rather than stacking several.
        notificationManager.notify(CALL_NOTIFICATION_ID, callNotification)
    }

    private fun cancelCallNotification() {
        val notificationManager = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(CALL_NOTIFICATION_ID)
    }

    private fun showToastFromFragment(message: String) {
        Toast.makeText(requireContext().applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The icon follows the routed device. On the speakerphone fallback, the button is dimmed to
     * 0.5 alpha when no Bluetooth, wired or earpiece route is available.
     */
    private fun updateSpeakerButton(device: AppRTCAudioManager.AudioDevice) {
        binding.speakerButton.alpha = 1.0f
        when (device) {
            AppRTCAudioManager.AudioDevice.EARPIECE -> {
                binding.speakerButton.setImageResource(R.drawable.ic_phone_call)
            }
            AppRTCAudioManager.AudioDevice.BLUETOOTH -> {
                binding.speakerButton.setImageResource(R.drawable.ic_menu_speaker_bluetooth_device)
            }
            AppRTCAudioManager.AudioDevice.WIRED_HEADSET -> {
                binding.speakerButton.setImageResource(R.drawable.ic_menu_speaker_earphone)
            }
            else -> {
                binding.speakerButton.setImageResource(R.drawable.ic_menu_speaker_phone)
                binding.speakerButton.alpha = if (appRTCAudioManager.isBluetoothAvailable || appRTCAudioManager.isWiredAvailable || appRTCAudioManager.isEarpieceAvailable) 1.0f else 0.5f
            }
        }
    }

    /**
     * Called again after connectToArch swaps controllers, so the new controller's LiveData drives
     * the view. All observers are tied to the view lifecycle.
     */
    private fun observeViewModel() {
        viewModel.archState.observe(
            viewLifecycleOwner,
            EventObserver { arch ->
                if (arch == RtcArch.SFU) {
                    sfuReady = true
                }
            }
        )

        viewModel.stateHolder.getPeerMap().observe(viewLifecycleOwner) { peerMap -> //peerMap的value是每个人绑定的view
            onPeersChanged(peerMap)
        }
        viewModel.stateHolder.getActivePeerId().observe(viewLifecycleOwner) {
            setPartnerName(it)
        }
        viewModel.stateHolder.getAudioState().observe(viewLifecycleOwner) {
            onVideoMuteChanged(it)
        }
        viewModel.callStatus.observe(viewLifecycleOwner) {
            onCallStateChanged(it)
        }
        viewModel.actionEnabled.observe(viewLifecycleOwner) {
            onActionEnabledChanged(it)
        }
        viewModel.screenCaptureRequest.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                requestScreenCapture()
            }
        }
        viewModel.stateHolder.getResolution().observe(viewLifecycleOwner) {
            onResolutionChanged(it)
        }
    }

    /**
     * While the local peer is focused during a call, the scaling button simply stays enabled.
     * Otherwise, video whose long side runs across the screen, such as 1280x720 in portrait, is
     * moved out of aspect-fill by a simulated click on the scaling button, which is then disabled.
     * Video that matches the orientation re-enables the button.
     */
    private fun onResolutionChanged(resolution: Resolution) {
        Logger.d("Resolution = ${resolution.width} x ${resolution.height}")
        if (viewModel.isCalling && viewModel.stateHolder.getFocusedId() == viewModel.localPeerId) {
            binding.scalingButton.isEnabled = true
            return
        }
        when (requireContext().resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (resolution.width > resolution.height) {
                    if (viewModel.videoScalingType.value == VideoScalingType.SCALE_ASPECT_FILL) {
                        binding.scalingButton.performClick()
                    }
                    binding.scalingButton.isEnabled = false
                } else {
                    binding.scalingButton.isEnabled = true
                }
            }
            Configuration.ORIENTATION_LANDSCAPE ->{
                if (resolution.height > resolution.width) {
                    if (viewModel.videoScalingType.value == VideoScalingType.SCALE_ASPECT_FILL) {
                        binding.scalingButton.performClick()
                    }
                    binding.scalingButton.isEnabled = false
                } else {
                    binding.scalingButton.isEnabled = true
                }
            }
        }
    }

    /**
     * Screen sharing is offered only outside P2P. The item texts are what bottomMenuListener
     * matches on.
     */
    private fun onMoreMenuClick(view: View?) {
        val itemList = mutableListOf<String>()
        if (rtcArch != RtcArch.P2P) {
            itemList.add(getString(R.string.meetingcall_share_screen))
        }
        itemList.add(getString(R.string.meetingcall_invite))
        val menuDialog = BottomMenuDialog.Builder()
            .setTitle(getString(R.string.videocall_menu_more))
            .setItems(itemList)
            .setListener(bottomMenuListener)
        menuDialog.show(parentFragmentManager)
    }

    /**
     * Splits the elapsed time into whole hours, minutes and seconds. For example, 3,725,000 ms
     * gives 1 h with 125,000 ms left, then 2 min with 5,000 ms left, then 5 s, shown as 01:02:05.
     */
    private fun updateElapsedTime(chronometer: Chronometer) {
        val elapsedMillis = SystemClock.elapsedRealtime() - chronometer.base
        val elapsedHours = (elapsedMillis / (60 * 60 * 1000)).toInt()
        val elapsedMinutes = ((elapsedMillis - 60 * 60 * 1000L * elapsedHours) / (60 * 1000)).toInt()
        val elapsedSeconds = ((elapsedMillis - 60 * 60 * 1000L * elapsedHours - 60 * 1000L * elapsedMinutes) / 1000).toInt()
        chronometer.text = String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds)
    }

    /**
     * Levels 1 and 2 get their own icons; null, 3 or any other value shows the level-3 icon.
     */
    private fun updateSignalIcon(signalLevel: Int?) {
        binding.signalIcon.setImageResource(
            when(signalLevel) {
                1 -> R.drawable.ic_signal_white_1
                2 -> R.drawable.ic_signal_white_2
                else -> R.drawable.ic_signal_white_3
            }
        )

    }

    /**
     * Replaces the stored host and calls callSfu on the current controller with that host and
     * false.
     */
    fun setHost(host: String) {
        this.host = host
        viewModel.callSfu(host, false)
    }

    fun selectDevice(deviceId: String) {
        viewModel.selectDevice(deviceId)
    }

    fun getCallHost(): String = host

    /**
     * Reads the launch intent on every call, so it returns the original partner code even after
     * connectToArch has replaced the partnerCode field.
     */
    fun getPartnerCode() = requireActivity().intent.getStringExtra("extra_partner_code") ?: ""

    /**
     * Reads the platform bool config_showNavigationBar. An id of 0 means the resource is absent,
     * which counts as no navigation bar.
     */
    private fun hasNavigationBar(rs: Resources): Boolean {
        val id: Int = rs.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && rs.getBoolean(id)
    }

    /**
     * Brings userNames to the peer map's size, then reattaches only the slots whose peer changed.
     * For example, with 3 names and 1 peer, slots 1 and 2 are emptied and their names dropped.
     * With 1 name and 3 peers, two empty names are added, so slots 1 and 2 no longer match and
     * receive views.
     */
    private fun onPeersChanged(peerMap: LinkedHashMap<String, PeerView>) {

        Logger.d("observed peers")
        peerCount = peerMap.size
        // Any change to the peer map clears the SFU switch flag.
        sfuReady = false

        peerMap.forEach {
            Logger.d("peers: ${it.value.getPeerId()}")
        }
        userNames.forEach{
            Logger.d("user: $it" )
        }

        if (userNames.size <= peerMap.size) {
            val gap = peerMap.size - userNames.size
            for (i in gap downTo 1) {
                userNames.add("")
            }
        } else {
            val removedNames = mutableListOf<String>()

            userNames.subList(peerMap.size, userNames.size).forEachIndexed { index, name ->
                subviewContainers[peerMap.size + index].removeAllViews()
                removedNames.add(name)
            }

            removedNames.forEach {// removes all the userNames that is no longer in the peerMap
                userNames.remove(it)
            }
        }

        peerMap.toList().forEachIndexed { index, pairPeer -> //每个人绑定的view，可以根据这个view往container里面放东西
            if (userNames[index] != pairPeer.first) { // different user
                // A view can have only one parent, so the peer's root view is detached from
                // wherever it sits before being added to this slot.
                pairPeer.second.getRootView().parent?.also {// remove root from other views
                    (it as ViewGroup).removeAllViews() //如果已经有了子视图，移除掉
                }
                subviewContainers[index].removeAllViews() //subviewContainers：每个人绑定一个视频显示的空间
                subviewContainers[index].addView(pairPeer.second.getRootView()) //把第index个subviewContainers
                userNames[index] = pairPeer.first
            }
            // The peer in slot 0 fills the main view. Only that peer gets its track attached, and
            // the signal icon is hidden when that peer is the local user.
            if (index == 0) {
                pairPeer.second.setTrackAttached(true)
                binding.signalIcon.visibility = if (pairPeer.first == self) View.INVISIBLE else View.VISIBLE
            } else {
                pairPeer.second.setTrackAttached(false)
            }
        }

        // The scaling type is taken from the focused peer, and then the controller is told the
        // layout is updated.
        viewModel.videoScalingType.value = viewModel.stateHolder.getPeer(viewModel.stateHolder.getFocusedId())?.getScalingType()
        viewModel.onPeersUpdated()
    }

    private fun setPartnerName(name: String?) {
        binding.textCallName.text = name
    }

    private fun onVideoMuteChanged(audioState: Boolean) {
        // An audio state of false shows the video-mute icon; true hides it.
        binding.videoMuteIcon.visibility = when (audioState) {
            false -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * COMPLETE clears the notifier and room state. It stops audio and finishes the activity only
     * when no SFU switch is flagged, and it resets the flag either way. The three SFU error
     * statuses clear the flag and show their error dialogs. ANSWERED in an SFU call starts the SFU
     * call with an empty session, with the speaker defaulting to on.
     */
    private fun onCallStateChanged(callState: CallStatus?) {
        Logger.d("stats: $callState")

        when (callState) {
            CallStatus.COMPLETE -> {
                CallNotifier.getInstance(requireContext()).cancel()
                RoomManager.getInstance(requireContext()).clearEventLogs()
                RoomManager.getInstance(requireContext()).reset()
                if (!sfuReady) {
                    appRTCAudioManager.stop()
                    CallState.setCalling(false)
                    requireActivity().finish()
                }
                sfuReady = false
            }

            CallStatus.SFU_SERVER_OFFLINE -> {
                sfuReady = false
                ErrorDialogManager.getInstance(requireContext()).show(
                    ErrorDialogManager.ErrorCode.JANUS_SERVER_OFFLINE,
                    null
                )
            }
            CallStatus.SFU_INTERNAL_SERVER_ERROR -> {
                sfuReady = false
                ErrorDialogManager.getInstance(requireContext()).show(
                    ErrorDialogManager.ErrorCode.JANUS_SERVER_INTERNAL_ERROR,
                    null
                )
            }
            CallStatus.SFU_ICE_FAILED -> {
                sfuReady = false
                ErrorDialogManager.getInstance(requireContext()).show(
                    ErrorDialogManager.ErrorCode.SFU_CALL_ICE_FAILED,
                    null
                )
            }
            CallStatus.ANSWERED -> {
                if (rtcArch == RtcArch.SFU) {
                    viewModel.startCall(
                        host, partnerCode, self,"", viewModel.speakerState.value ?: true)
                }

            }
            else -> {
                // no-op
            }
        }
    }

    /**
     * When showing, visibility is set before the transition; when hiding, it is set after it, so
     * beginDelayedTransition animates both ways. endTransitions first stops any animation already
     * running on the same bar.
     */
    private fun onActionEnabledChanged (it : Boolean) {
        Logger.d("isActionEnabled $it")

        if (it) {
            binding.fragmentVideoCallTop.visibility = View.VISIBLE
            binding.fragmentVideoCallBottom.visibility = View.VISIBLE
        }

        // both orientations use the bottom slide for the top bar
        val topTransition = if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) bottomGravity else bottomGravity
        TransitionManager.endTransitions(binding.fragmentVideoCallTop)
        TransitionManager.beginDelayedTransition(binding.fragmentVideoCallTop, topTransition)

        if (!it) {
            binding.fragmentVideoCallTop.visibility = View.INVISIBLE
            binding.fragmentVideoCallBottom.visibility = View.INVISIBLE
        }

        binding.fragmentVideoCallMainview.visibility = if (it) View.VISIBLE else View.INVISIBLE
        binding.fragmentVideoCallSubview.visibility = if (it) View.VISIBLE else View.INVISIBLE
        binding.speakerButton.visibility = if (it) View.VISIBLE else View.INVISIBLE
        binding.fragmentVideoCallMuteIcon.visibility = if (it) View.VISIBLE else View.INVISIBLE
        binding.moreButton.visibility = if (it) View.VISIBLE else View.INVISIBLE
        binding.scalingButton.visibility = if (it) View.VISIBLE else View.INVISIBLE

        TransitionManager.endTransitions(binding.fragmentVideoCallBottom)
        TransitionManager.beginDelayedTransition(binding.fragmentVideoCallBottom, topGravity)

        binding.fragmentVideoCallEnd.visibility = if (it) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Does nothing once the call is SFU. Otherwise it records arch and host. Only a move to SFU
     * goes further: it sends the transfer with the new host, keeps the speaker and audio states
     * (default on), hangs up and discards the old controller, and builds an SFU controller with
     * the tunnels. It then rebinds and re-observes, and finally answers callSession if one is
     * given or starts a new call.
     */
    fun connectToArch(arch: RtcArch, callSession: String, host: String, partnerKoiCode: String, tunnels: ArrayList<String>) {
        if (rtcArch == RtcArch.SFU) {
            return
        }

        rtcArch = arch

        this.host = host

        if (arch == RtcArch.SFU) {
            partnerCode = partnerKoiCode
            sfuReady = true

            val hostObject = JSONObject()
            hostObject.put("host", host)
            viewModel.onTransferCall(hostObject)
            val isSpeakerOn = viewModel.speakerState.value ?: true
            val isAudioOn = viewModel.audioEnabled.value ?: true
            viewModel.hangUp()
            // Clears the view models held in this fragment's store before the activity builds the
            // replacement controller.
            viewModelStore.clear()
            val activity = requireActivity() as? VideoCallActivity
            viewModel = activity?.createRtcController(RtcArch.SFU)!!
            (viewModel as? SFUVideoCallViewModel)?.setTunnels(tunnels)
            viewModel.speakerState.value = isSpeakerOn
            viewModel.audioEnabled.value = isAudioOn
            binding.viewModel = viewModel

            viewModel.audioManager = appRTCAudioManager

            observeViewModel()
            if (callSession.isNotEmpty()) {
                (viewModel as? SFUVideoCallViewModel)?.answerCall(callSession, isSpeakerOn)
            } else {
                viewModel.startCall(host, partnerKoiCode, self, callSession, isSpeakerOn)
            }
        }
    }

    companion object {
        /**
         * Fixed id shared by showCallNotification and cancelCallNotification.
         */
        private const val CALL_NOTIFICATION_ID = 1000

        fun newInstance(): VideoCallFragment {
            val fragment = VideoCallFragment()
            return fragment
        }
    }


}
