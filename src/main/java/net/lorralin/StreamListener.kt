package net.lorralin

import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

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

            override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
                return true
            }

            @Throws(IOException::class)
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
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
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Called when response headers are received.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * Called when data is received; [byteCount] bytes are to be read from [source].
     */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean
}
