package videocall.sfu

import android.content.Context
import app.call.PeerView
import app.rtc.session.LocalVideoTrack2
import app.rtc.session.RemoteVideoTrack2
import org.webrtc.EglBase

/**
 * The tile of one meeting participant: a PeerView fed by the SFU's local or remote video track.
 * setUp() builds the views; a track given to setVideoTrack renders into them.
 */
class SignalingChannel(
    context: Context,
    id: String,
    name: String,
    koiCode: String,
    eglBase: EglBase,
    isLocal: Boolean,
    avatarUrl: String,
    clickListener: PeerClickListener
) : PeerView(context, id, name, koiCode, isLocal, avatarUrl, clickListener) {

    fun setUp() {
        init2()
    }

    fun setVideoTrack(track: LocalVideoTrack2) {
        track.videoTrack?.addSink(getVideoRenderer())
        setTrackAttached(true)
    }

    fun setVideoTrack(track: RemoteVideoTrack2) {
        track.addRenderer(getVideoRenderer())
        setTrackAttached(true)
    }
}
