/*
 * Holds one logical data track spread over several WebRTC data channels, keyed by id. Channels are
 * registered one by one, every send goes out on each of them, and disposeChannels releases and
 * forgets them all.
 */
package app.rtc.session

import logging.Logger
import java.nio.ByteBuffer
import java.nio.charset.Charset
import org.webrtc.DataChannel

class DataChannelTrack(name: String, val dataTrackOptions: DataTrackOptions) :
    DataTrackBase() {
    /**
     * Keyed by id; adding an existing id replaces the stored channel.
     */
    private val dataChannels = HashMap<String, DataChannel>()

    private val mName = name

    override fun getName(): String {
        return mName
    }

    fun addInternalChannel(id: String, dataChannel: DataChannel) {
        Logger.log("initInternalDataChannel: " + id)
        dataChannels.put(id, dataChannel)
    }

    /**
     * Disposes each channel before clearing, so no channel is dropped while still open.
     */
    public override fun disposeChannels() {
        for (entry in dataChannels.entries) {
            entry.value.dispose()
        }
        dataChannels.clear()
    }

    /**
     * Returns false only when no channel is registered; otherwise true, even if individual sends
     * report failure.
     */
    fun sendMessage(message: String): Boolean {
        if (dataChannels.isEmpty()) return false

        for (entry in dataChannels.entries) {
            val id = entry.key
            val channel = entry.value
            // Encoding inside the loop gives each channel its own fresh buffer.
            val data: ByteBuffer? = Charset.forName("UTF-8").encode(message)
            val result = channel.send(DataChannel.Buffer(data, false))
            Logger.log("send message: " + message + ", result: " + result)
        }
        return true
    }

    companion object
}
