package app.api

import com.zendavel.koimeeter.videocall.sfu.data.source.remote.TurnService

/**
 * Holds the one TurnService of the process, built on first use.
 */
class ApiFactory private constructor() {
    private val turnService: TurnService by lazy { TurnService.createService() }

    fun turnService(): TurnService = turnService

    companion object {
        private val INSTANCE by lazy { ApiFactory() }

        @JvmStatic
        fun instance(): ApiFactory = INSTANCE
    }
}
