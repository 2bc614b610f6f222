/*
 * Forwards Koin messages at or above the configured level to Logcat under the [Koin] tag; levels
 * other than DEBUG and INFO print as errors.
 */
package koin.android

import android.util.Log

import org.koin.core.logger.Level
import org.koin.core.logger.Logger

class AndroidLogger(level: Level) : Logger(level) {
	private fun printToLogcat(s: String, level: Level) {
		when (level) {
			Level.DEBUG -> Log.d("[Koin]", s)
			Level.INFO -> Log.i("[Koin]", s)
			else -> Log.e("[Koin]", s)
		}
	}

	override fun log(level: Level, msg: String) {
		if (this.level <= level) printToLogcat(msg, level)
	}
}
