/*
 * Callbacks for a data channel's text messages, binary messages and state changes.
 */
package app.rtc.session

import java.nio.ByteBuffer
import org.webrtc.DataChannel

interface DataChannelEvents {
    fun onMessage(label: String, msg: String)
    fun onBinaryMessage(label: String, buffer:ByteBuffer)
    fun onStateChange(state: DataChannel.State)
}
