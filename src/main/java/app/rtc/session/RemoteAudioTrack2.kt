/*
 * Wraps a received audio track and executor under a name; adds nothing to its base.
 */
package app.rtc.session

import java.util.concurrent.ExecutorService
import org.webrtc.AudioTrack

class RemoteAudioTrack2(
    override val name: String,
    private var executorService: ExecutorService,
    private var audioTrack: AudioTrack
) : RemoteTrackBase()
