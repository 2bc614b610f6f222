package videocall.sfu

import app.rtc.session.AudioCodec2
import app.rtc.session.DataChannelTrack
import app.rtc.session.LocalAudioTrack2
import app.rtc.session.LocalVideoTrack2
import app.rtc.session.VideoCodec2
import com.zendavel.koimeeter.videocall.sfu.data.source.remote.models.IceServer

/**
 * What a RoomClient joins with: the videoroom and this device's feed id, the display text, the
 * ICE servers, the preferred codecs and the local tracks to publish. Made by PublisherParams.
 */
class ConnectParameters2(
    val roomId: String,
    val deviceId: String,
    val displayName: String,
    val iceServers: List<IceServer>,
    val audioCodec: AudioCodec2,
    val videoCodec: VideoCodec2,
    val audioSources: List<LocalAudioTrack2>,
    val videoSources: List<LocalVideoTrack2>,
    val dataTracks: List<DataChannelTrack>
)
