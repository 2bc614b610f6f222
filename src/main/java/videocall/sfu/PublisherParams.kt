/*
 * Collects a publisher's join settings one step at a time and hands them to ConnectParameters2 in
 * a single call. The three identity values are fixed when the Builder is made. Each setter
 * replaces one field and returns the same Builder, so calls chain. build() passes the current
 * values, so one Builder can produce several parameter sets.
 */
package videocall.sfu

import app.rtc.session.AudioCodec2
import app.rtc.session.DataChannelTrack
import app.rtc.session.LocalAudioTrack2
import app.rtc.session.LocalVideoTrack2
import app.rtc.session.VideoCodec2
import com.zendavel.koimeeter.videocall.sfu.data.source.remote.models.IceServer

/**
 * Builds the ConnectParameters2 of a publisher: room id, feed id and display text first, then
 * codecs (OPUS and VP8 unless set), tracks and ICE servers (none unless set).
 */
class PublisherParams {
    class Builder(
        private val roomId: String,
        private val deviceId: String,
        private val displayName: String
    ) {
        private var audioCodec = AudioCodec2.OPUS
        private var videoCodec = VideoCodec2.VP8
        /**
         * Each list setter keeps the caller's list itself, not a copy, so later changes to a
         * mutable list show up in the built parameters.
         */
        private var audioTracks: List<LocalAudioTrack2> = listOf()
        private var videoTracks: List<LocalVideoTrack2> = listOf()
        private var dataTracks: List<DataChannelTrack> = listOf()
        private var iceServers: List<IceServer> = listOf()

        fun setAudioCodec(audioCodec: AudioCodec2): Builder {
            this.audioCodec = audioCodec
            return this
        }

        fun setVideoCodec(videoCodec: VideoCodec2): Builder {
            this.videoCodec = videoCodec
            return this
        }

        fun setAudioTracks(audioTracks: List<LocalAudioTrack2>): Builder {
            this.audioTracks = audioTracks
            return this
        }

        fun setVideoTracks(videoTracks: List<LocalVideoTrack2>): Builder {
            this.videoTracks = videoTracks
            return this
        }

        fun setDataTracks(dataTracks: List<DataChannelTrack>): Builder {
            this.dataTracks = dataTracks
            return this
        }

        fun setIceServers(iceServers: List<IceServer>): Builder {
            this.iceServers = iceServers
            return this
        }

        fun build(): ConnectParameters2 {
            // Argument order follows ConnectParameters2's constructor, where ICE servers come
            // before the codecs, and the track lists land in audioSources, videoSources and
            // dataTracks.
            return ConnectParameters2(
                roomId,
                deviceId,
                displayName,
                iceServers,
                audioCodec,
                videoCodec,
                audioTracks,
                videoTracks,
                dataTracks
            )
        }
    }
}
