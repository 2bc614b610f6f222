package janus.signaling

import android.os.Handler
import android.os.Looper
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket

/**
 * One WebSocket to a Janus server (subprotocol "janus-protocol"). Every callback is posted to the
 * main thread, tagged with the uri passed to connect. Close codes follow the socket library the
 * callers were written for: 1 normal close, 3 connection lost. A socket that fails before it
 * opens reports onError instead of onClose.
 */
class WebSocketChannel(listener: WebSocketListener) {

    interface WebSocketListener {
        fun onOpen(uri: String)
        fun onMessage(uri: String, messageString: String?)
        fun onError(uri: String, exception: Exception)
        fun onClose(uri: String, code: Int, reason: String?)
    }

    private var listener: WebSocketListener? = listener
    private val handler = Handler(Looper.getMainLooper())
    private var webSocket: WebSocket? = null
    private var uri = ""
    @Volatile
    private var opened = false
    @Volatile
    private var closed = false

    fun connect(uri: String) {
        this.uri = uri
        val request = Request.Builder()
            .url(uri)
            .header("Sec-WebSocket-Protocol", PROTOCOL)
            .build()
        webSocket = client.newWebSocket(request, object : okhttp3.WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                opened = true
                handler.post { listener?.onOpen(uri) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handler.post { listener?.onMessage(uri, text) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                closed = true
                handler.post { listener?.onClose(uri, CLOSE_NORMAL, reason) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Logger.error("$uri failure: $t")
                closed = true
                if (opened) {
                    handler.post { listener?.onClose(uri, CLOSE_CONNECTION_LOST, t.message) }
                } else {
                    val exception = t as? Exception ?: Exception(t)
                    handler.post { listener?.onError(uri, exception) }
                }
            }
        })
    }

    fun send(message: String) {
        webSocket?.send(message)
    }

    fun isClosed(): Boolean = closed

    /** Drops the connection at once, open or not, without a closing handshake. */
    fun stop() {
        webSocket?.cancel()
    }

    /** No callback reaches the listener after this. */
    fun release() {
        listener = null
    }

    fun close() {
        webSocket?.close(1000, null)
    }

    companion object {
        private const val PROTOCOL = "janus-protocol"
        private const val CLOSE_NORMAL = 1
        private const val CLOSE_CONNECTION_LOST = 3

        private val client: OkHttpClient by lazy { OkHttpClient() }
    }
}
