package net.lorralin

import java.io.IOException
import oe.g_2

/**
 * Callbacks for one connection's stream events. Every method receives the stream id.
 */
interface StreamListener {

    companion object {
        /**
         * JvmField exposes NOOP to Java callers as a plain static field.
         */
        @kotlin.jvm.JvmField
        val NOOP: StreamListener = NoopListener()

        /** Accepts everything and discards any received data. */
        private class NoopListener : StreamListener {
            override fun rstStream(streamId: Int, errorCode: ErrorCode) {
            }

            override fun onRequest(streamId: Int, requestHeaders: List<Header2>): Boolean {
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: List<Header2>, last: Boolean): Boolean {
                return true
            }

            @Throws(IOException::class)
            override fun onData(streamId: Int, source: g_2, byteCount: Int, last: Boolean): Boolean {
                // The bytes are skipped rather than read, so that exactly byteCount bytes are
                // consumed from source.
                source.skip(byteCount.toLong())
                return true
            }
        }
    }

    /**
     * Called when a stream is reset with the given error code.
     */
    fun rstStream(streamId: Int, errorCode: ErrorCode)

    /**
     * Called when request headers are received.
     */
    fun onRequest(streamId: Int, requestHeaders: List<Header2>): Boolean

    /**
     * Called when response headers are received.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header2>, last: Boolean): Boolean

    /**
     * Called when data is received; [byteCount] bytes are to be read from [source].
     */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: g_2, byteCount: Int, last: Boolean): Boolean
}
