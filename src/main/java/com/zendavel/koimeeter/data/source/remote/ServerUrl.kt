package com.zendavel.koimeeter.data.source.remote

import java.net.URI

/**
 * The one setting that points the app's fixed server addresses at another machine for runs and
 * tests: when the JVM system property koimeeter.server holds a base such as
 * http://127.0.0.1:8099, a fixed URL keeps its path and query and takes that scheme, host and
 * port (ws/wss URLs take ws for http and wss for https). Unset, every fixed URL stands as written.
 */
object ServerUrl {
    const val PROPERTY = "koimeeter.server"

    @JvmStatic
    fun of(fixedUrl: String): String {
        val server = System.getProperty(PROPERTY)?.trimEnd('/')
        if (server.isNullOrEmpty()) return fixedUrl
        if (fixedUrl.isEmpty()) return "$server/"
        val fixed = URI(fixedUrl)
        val base = if (fixed.scheme.startsWith("ws")) server.replaceFirst("http", "ws") else server
        return base + (fixed.rawPath ?: "") + (fixed.rawQuery?.let { "?$it" } ?: "")
    }
}
