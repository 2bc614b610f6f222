/*
 * Builds and drives one peer's tile in a call: a video surface fed by a renderer, an avatar shown
 * when video is off, a mute icon, an info text and the display name. init2 must run first, since
 * it inflates the layout and fills every lateinit view. attachTrack then routes a track's frames
 * through videoRenderer into the video view. State setters only store flags and call
 * updateVideoView and updateAudioView, which recompute layout and visibility from those flags,
 * while frame sizes from the video view are kept and replayed to the size listener.
 */
package app.call

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import logging.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.component.RoundCornerFrameLayout
import com.zendavel.rtc.room.TextureVideoView
import com.zendavel.rtc.room.VideoRenderer
import com.zendavel.rtc.room.VideoScalingType
import com.zendavel.rtc.room.VideoTrack
import org.webrtc.RendererCommon

/**
 * isLocal decides mirroring in init2; name and avatarUrl can change later through setDisplayName
 * and updateAvatarUrl.
 */
open class PeerView(
    private val context: Context,
    private val id: String,
    private var name: String,
    private val koiCode: String,
    private val isLocal: Boolean,
    private var avatarUrl: String,
    private val clickListener: PeerClickListener
) {

    protected lateinit var root: View
    private lateinit var videoViewRounded: RoundCornerFrameLayout
    private lateinit var videoView: TextureVideoView
    private lateinit var avatarBorder: View
    private lateinit var avatar: ImageView
    protected lateinit var mask: View
    private lateinit var muteIcon: ImageView
    protected lateinit var info: TextView
    private lateinit var displayName: TextView
    /**
     * Last frame size from the renderer; 0 means no size has been reported yet, and the listener
     * is not called while either value is 0.
     */
    private var frameWidth: Int = 0
    private var frameHeight: Int = 0
    private var sizeListener: OnVideoSizeChangedListener? = null
    private var audioMuted = false
    /**
     * suspended and videoEnabled together decide video versus avatar in updateVideoView: the video
     * shows only when video is enabled and the tile is not suspended.
     */
    private var suspended = false
    /**
     * Set by attachTrack and changed by setTrackAttached; within this class only isTrackAttached
     * reads it.
     */
    private var trackAttached = false
    /**
     * Created with the tile and pointed at the video view in init2; tracks add this renderer, not
     * the view itself.
     */
    private val videoRenderer = VideoRenderer()
    // Control parameters
    private var videoEnabled = true
    private var audioEnabled = true
    /**
     * Applied by updateVideoView only in the muted layout; the other layout always applies
     * SCALE_ASPECT_FILL.
     */
    private var scalingType = VideoScalingType.SCALE_ASPECT_FILL

    interface PeerClickListener {
        fun onPeerClicked(peerId: String)
    }

    /**
     * Frames only reach the screen once init2 has set the renderer's target.
     */
    open fun attachTrack(track: VideoTrack) {
        trackAttached = true
        track.addRenderer(videoRenderer)
    }

    private fun onRootClicked(v: View) {
        clickListener.onPeerClicked(id)
    }

    /**
     * Needs init2 first, because the name view is lateinit.
     */
    fun setDisplayName(name: String) {
        this.name = name
        getDisplayNameView().text = name
    }

    fun getDisplayName(): String = name

    interface OnVideoSizeChangedListener {
        fun onVideoSizeChanged(width: Int, height: Int)
    }

    /**
     * Replays the last known frame size at once, so a listener set after the first frame still
     * learns the size; with no frame yet, it waits for onFrameResolutionChanged.
     */
    fun setSizeListener(listener: OnVideoSizeChangedListener) {
        sizeListener = listener
        if (frameWidth != 0 && frameHeight != 0) {
            sizeListener?.onVideoSizeChanged(frameWidth, frameHeight)
        }
    }

    fun clearSizeListener() {
        sizeListener = null
    }

    fun isTrackAttached(): Boolean {
        return trackAttached
    }

    fun setTrackAttached(trackAttached: Boolean) {
        this.trackAttached = trackAttached
    }

    private val rendererEvents: RendererCommon.RendererEvents = object : RendererCommon.RendererEvents {
        override fun onFirstFrameRendered() {}
        // Rotation is ignored. Width and height are stored as reported and forwarded, and later
        // replayed by setSizeListener and updateVideoView.
        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
            frameWidth = videoWidth
            frameHeight = videoHeight
            sizeListener?.onVideoSizeChanged(videoWidth, videoHeight)
        }
    }

    fun setMirror2(mirror: Boolean) {
        videoView.setMirror(mirror)
    }

    /**
     * Muting changes the layout as well as the icon, so both update methods run.
     */
    open fun setAudioMuted(isMuted: Boolean) {
        audioMuted = isMuted
        updateVideoView()
        updateAudioView()
    }

    /**
     * A muted peer's tile gets no highlight even while speaking; any other case clears the
     * background.
     */
    fun updateSpeakingIndicator(speaking: Boolean) {
        if (speaking && !audioMuted) {
            getRootView().background =
                ContextCompat.getDrawable(context, R.drawable.vad_active)
        } else {
            getRootView().background = null
        }
    }

    fun getScalingType(): VideoScalingType = scalingType

    @SuppressLint("InflateParams")
    open fun init2() {
        Logger.d("init")
        // Inflated with a null parent, so the root's layout params are set by hand on the next
        // line, MATCH_PARENT in both directions.
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_peer_view, null)
        setRootView(view)
        getRootView().layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        getRootView().setOnClickListener { v: View -> onRootClicked(v) }

        setVideoViewRounded(getRootView().findViewById(R.id.fragment_peer_view_round_corner))
        setVideoView(getRootView().findViewById(R.id.fragment_peer_view_container))
        getVideoView().setRendererEvents(rendererEvents)
        getVideoView().init()
        getVideoView().setClipToOutline(true)
        videoRenderer.setTarget(getVideoView())

        setAvatarBorder(getRootView().findViewById(R.id.fragment_peer_view_avatar_border))
        setAvatarView(getRootView().findViewById(R.id.fragment_peer_view_avatar))

        // The Glide signature is the string stored in default preferences under the avatar URL as
        // key, or empty when absent. Glide keys its cache on the signature, so changing that
        // stored string makes the same URL load again instead of coming from cache.
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.ic_contacts_default)
                .signature(ObjectKey(preferences.getString(avatarUrl, "") ?: ""))
        Glide.with(context)
                .load(avatarUrl)
                .apply(requestOptions)
                .into(getAvatar())

        setMaskView(getRootView().findViewById(R.id.fragment_peer_view_mask))
        setMuteIconView(getRootView().findViewById(R.id.fragment_peer_view_mute_icon))
        setInfoView(getRootView().findViewById(R.id.fragment_peer_view_info))
        setDisplayNameView(getRootView().findViewById(R.id.fragment_peer_display_name))

        // Only the local peer's tile is mirrored.
        getVideoView().setMirror(isLocal)
        getDisplayNameView().text = name
    }

    /**
     * Hides every child view, then releases the video view; only init2 initialises it again.
     */
    private fun releaseViews() {
        getVideoView().visibility = View.GONE
        getAvatar().visibility = View.GONE
        getAvatarBorder().visibility = View.GONE
        getMuteIconView().visibility = View.GONE
        getMaskView().visibility = View.GONE
        getInfoView().visibility = View.GONE
        getDisplayNameView().visibility = View.GONE
        getVideoView().release()
    }

    /**
     * Changes only the mute icon; layout and video visibility stay as they are.
     */
    fun toggleAudio(enabled: Boolean) {
        Logger.d("toggleAudio " + id + " " + enabled)
        audioEnabled = enabled
        updateAudioView()
    }

    /**
     * Runs both update methods, though only updateVideoView reads videoEnabled.
     */
    fun toggleVideo(enabled: Boolean) {
        Logger.d("toggleVideo " + id + " " + enabled)
        videoEnabled = enabled
        updateVideoView()
        updateAudioView()
    }

    fun isAudioEnabled(): Boolean {
        return audioEnabled
    }

    /**
     * Flips between SCALE_ASPECT_FILL and SCALE_ASPECT_FIT and applies the result at once; any
     * value other than FILL becomes FILL. A later updateVideoView in the unmuted layout puts FILL
     * back on the view, while scalingType keeps the toggled value.
     */
    fun toggleScalingType(): VideoScalingType {
        scalingType = if (scalingType === VideoScalingType.SCALE_ASPECT_FILL) {
            VideoScalingType.SCALE_ASPECT_FIT
        } else {
            VideoScalingType.SCALE_ASPECT_FILL
        }
        getVideoView().setVideoScalingType(scalingType)
        return scalingType
    }

    /**
     * Stores the flag and re-lays out the tile; the returned value is false in every case.
     */
    fun setSuspended(isSuspend: Boolean): Boolean {
        suspended = isSuspend
        updateVideoView()
        return false
    }

    /**
     * The mute icon is visible only when the peer is not muted and audio is disabled. Example:
     * audioMuted=false with audioEnabled=false shows it, while audioMuted=true hides it whatever
     * audioEnabled is.
     */
    private fun updateAudioView() {
        Logger.d("updateAudio $id $audioMuted $videoEnabled $audioEnabled")
        if (audioMuted) {
            getMuteIconView().visibility = View.INVISIBLE
        } else {
            getMuteIconView().visibility = if (audioEnabled) View.INVISIBLE else View.VISIBLE
        }
        getRootView().requestLayout()
    }

    /**
     * Recomputes the tile in two independent steps: audioMuted picks the layout, then videoEnabled
     * and suspended pick video or avatar. It needs init2 to have run.
     */
    fun updateVideoView() {
        Logger.d("updateVideo $id $audioMuted $videoEnabled $audioEnabled")
        // Muted layout: square corners, the stored scaling type, no hardware scaler, a
        // wrap-content video view, large avatar and border sizes from dimens, and a hidden name.
        // The other branch uses rounded corners, fill scaling, the hardware scaler, a full-size
        // video view, a zero-size avatar and a full-size border, and shows the name.
        if (audioMuted) {
            // Layout changed
            getVideoViewRounded().setCornerRadius(0f)
            getVideoView().setVideoScalingType(scalingType)
            getVideoView().setEnableHardwareScaler(false /* enabled */)
            getVideoView().layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            getVideoView().layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val avatarDiameter = context.resources.getDimension(R.dimen.video_call_subview_avatar_diameter_large).toInt()
            getAvatar().layoutParams.width = avatarDiameter
            getAvatar().layoutParams.height = avatarDiameter
            val borderDiameter = context.resources.getDimension(R.dimen.video_call_subview_avatar_border_diameter_large).toInt()
            getAvatarBorder().layoutParams.width = borderDiameter
            getAvatarBorder().layoutParams.height = borderDiameter
            getDisplayNameView().visibility = View.GONE
        } else {
            // Layout changed
            getVideoViewRounded().setCornerRadius(context.resources.getDimension(R.dimen.peer_view_rounded_corner))
            getVideoView().setVideoScalingType(VideoScalingType.SCALE_ASPECT_FILL)
            getVideoView().setEnableHardwareScaler(true /* enabled */)
            getVideoView().layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            getVideoView().layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            getAvatar().layoutParams.width = 0
            getAvatar().layoutParams.height = 0
            getAvatarBorder().layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            getAvatarBorder().layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            getDisplayNameView().visibility = View.VISIBLE
        }
        if (videoEnabled && !suspended) {
            getVideoView().visibility = View.VISIBLE
            getAvatar().visibility = View.INVISIBLE
            getAvatarBorder().visibility = View.INVISIBLE
            getMaskView().visibility = View.INVISIBLE
            getInfoView().visibility = View.INVISIBLE
        } else {
            getVideoView().visibility = View.INVISIBLE
            getAvatar().visibility = View.VISIBLE
            getAvatarBorder().visibility = View.VISIBLE
            getMaskView().visibility = View.VISIBLE
            // Info shows only when audioMuted, suspended and videoEnabled all hold. Example:
            // muted, suspended and video on gives the avatar plus info, while unmuted and
            // suspended gives the avatar with info hidden.
            getInfoView().visibility = if (audioMuted && suspended && videoEnabled) View.VISIBLE else View.INVISIBLE
        }
        getRootView().requestLayout()

        // Reports the stored frame size again after every recompute; this is skipped while no size
        // is known.
        if (frameWidth != 0 && frameHeight != 0) sizeListener?.onVideoSizeChanged(frameWidth, frameHeight)
    }

    fun release() {
        releaseViews()
    }

    /**
     * Protected accessors let subclasses read and replace the views that init2 looks up; each
     * getter throws UninitializedPropertyAccessException until its view has been set.
     */
    protected fun getDisplayNameView(): TextView {
        return displayName
    }

    protected fun setDisplayNameView(displayNameView: TextView) {
        this.displayName = displayNameView
    }

    fun getPeerId(): String {
        return id
    }

    protected fun getSizeListener(): OnVideoSizeChangedListener? {
        return sizeListener
    }

    fun getKoiCode(): String {
        return koiCode
    }

    protected fun getRendererEvents(): RendererCommon.RendererEvents {
        return rendererEvents
    }

    protected fun setFrameWidth(frameWidth: Int) {
        this.frameWidth = frameWidth
    }

    protected fun setFrameHeight(frameHeight: Int) {
        this.frameHeight = frameHeight
    }

    protected fun getAvatarBorder(): View {
        return avatarBorder
    }

    protected fun setAvatarBorder(avatarBorder: View) {
        this.avatarBorder = avatarBorder
    }

    protected fun getMaskView(): View {
        return mask
    }

    protected fun setMaskView(maskView: View) {
        this.mask = maskView
    }

    protected fun getVideoViewRounded(): RoundCornerFrameLayout {
        return videoViewRounded
    }

    protected fun setVideoViewRounded(videoViewRounded: RoundCornerFrameLayout) {
        this.videoViewRounded = videoViewRounded
    }

    protected fun getVideoView(): TextureVideoView {
        return videoView
    }

    protected fun setVideoView(videoView: TextureVideoView) {
        this.videoView = videoView
    }

    protected fun getVideoRenderer(): VideoRenderer {
        return videoRenderer
    }

    protected fun getInfoView(): TextView {
        return info
    }

    protected fun setInfoView(infoView: TextView) {
        this.info = infoView
    }

    protected fun getMuteIconView(): ImageView {
        return muteIcon
    }

    protected fun setMuteIconView(muteIconView: ImageView) {
        this.muteIcon = muteIconView
    }

    protected fun getAvatar(): ImageView {
        return avatar
    }

    protected fun setAvatarView(avatarView: ImageView) {
        this.avatar = avatarView
    }

    /**
     * Repeats init2's Glide load for the new URL; the signature is read from preferences under the
     * new URL as key.
     */
    fun updateAvatarUrl(avatarUrl: String) {
        this.avatarUrl = avatarUrl
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.ic_contacts_default)
                .signature(ObjectKey(preferences.getString(avatarUrl, "") ?: ""))
        Glide.with(context)
                .load(avatarUrl)
                .apply(requestOptions)
                .into(getAvatar())
    }

    /**
     * Throws until init2 has set the root.
     */
    fun getRootView(): View {
        return root
    }

    protected fun setRootView(root: View) {
        this.root = root
    }

    companion object CameraFacingType
}
