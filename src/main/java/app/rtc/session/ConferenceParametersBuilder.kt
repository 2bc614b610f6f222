package app.rtc.session

import android.content.Context
import peerclient.ConferenceConfig
import videocall.sfu.ConnectParameters2

/**
 * Turns a publisher's connect parameters into the peer-connection parameters every publisher and
 * viewer of one RoomClient shares: video is on when any video source is given, and the codecs
 * are preferred by their SDP names.
 */
class ConferenceParametersBuilder(private val context: Context) {
    fun build(params: ConnectParameters2): ConferenceConfig.PeerConnectionParameters {
        return ConferenceConfig.PeerConnectionParameters(
            params.videoSources.isNotEmpty(),
            params.audioCodec.name,
            params.videoCodec.name
        )
    }
}
