/*
 * IOException whose message and errorCode field hold a stream's reset ErrorCode.
 */
package net.lorralin

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

class StreamResetException(@JvmField val errorCode: ErrorCode)
    : IOException("stream was reset: $errorCode")
