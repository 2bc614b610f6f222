/*
 * Wraps a DataChannel and relays its messages and state changes to a DataChannelEvents handler,
 * passing the channel's label each time. The observer is registered on construction, so delivery
 * starts at once; dispose unregisters it before disposing the channel.
 */
package app.rtc.session

import android.util.Log
import java.nio.charset.Charset
import org.webrtc.DataChannel

class RemoteDataTrack2(
    private val name: String,
    private val dataChannel: DataChannel,
    val events: DataChannelEvents
) : DataTrackBase() {

    private val observer = object : DataChannel.Observer {
        override fun onBufferedAmountChange(p0: Long) {
            Log.d(TAG, "Data channel buffered amount changed: $p0 :${dataChannel.let { it.label() }}:")
        }

        override fun onMessage(p0: DataChannel.Buffer?) {
            // Null buffers are dropped; binary data is passed on as is, text is decoded as UTF-8.
            if(p0 == null) return
            if(p0.binary) {
                events.onBinaryMessage(dataChannel.let { it.label() }, p0.data)
            } else {
                val strbuf = Charset.forName("UTF-8").decode(p0.data).toString()
                events.onMessage(dataChannel.let { it.label() }, strbuf)
            }
        }

        override fun onStateChange() {
            Log.d(TAG, "Data channel state changed: ${dataChannel.let { it.label() }}(${dataChannel.let { it.id() }}): ${dataChannel.let { it.state() }}")
            events.onStateChange(dataChannel.let { it.state() })
        }

    }
    init {
      dataChannel.registerObserver(observer)
    }
    override fun dispose() {
        dataChannel.unregisterObserver()
        dataChannel.dispose()
    }

    companion object {
        private const val TAG = "[rtc]RemoteDataTrack"
    }
}
