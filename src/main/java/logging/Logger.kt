package logging

import timber.log.Timber

/**
 * The app's one logger. It hands every message to Timber, whose trees (KoiLogTree, DevLogTree) the
 * application plants; the short names d/e/i/w/log are the same levels as debug/error/info/warn.
 */
object Logger {
    @JvmStatic fun debug(message: String) = Timber.d(message)
    @JvmStatic fun d(message: String) = Timber.d(message)
    @JvmStatic fun log(message: String) = Timber.d(message)
    @JvmStatic fun trace(message: String) = Timber.v(message)
    @JvmStatic fun info(message: String) = Timber.i(message)
    @JvmStatic fun i(message: String) = Timber.i(message)
    @JvmStatic fun w(message: String) = Timber.w(message)
    @JvmStatic fun error(message: String) = Timber.e(message)
    @JvmStatic fun e(message: String) = Timber.e(message)
    @JvmStatic fun logError(t: Throwable?) = Timber.e(t)
}

fun logi(message: String) = Logger.info(message)
