/*
 * Wraps one `Koin` container, loading modules into it with eager instances turned on and
 * optionally logging load time. Instances come only from `create`.
 */
package startup

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.core.time.measureDuration

class ModuleLoader private constructor() {
    private val scope = Koin()
    private var eagerInstances = true
    val registry: Koin
        get() = scope

    private fun applyModules(modules: List<Module>) {
        // `eagerInstances` is always true here, so eager definitions are created as modules load.
        scope.loadModules(modules, eagerInstances)
    }

    fun clear() {
        scope.close()
    }

    fun loadModule(modules: Module) = loadModules(listOf(modules))

    @OptIn(KoinInternalApi::class)
    fun loadModules(modules: List<Module>) = apply {
        when {
            // Timing and the count message happen only when the logger accepts INFO messages.
            scope.logger.isAt(Level.INFO) -> {
                val duration = measureDuration {
                    applyModules(modules)
                }
                // This counts every definition in the registry, including any from earlier loads.
                val definitionCount = scope.instanceRegistry.size()
                scope.logger.info(
                    "loaded $definitionCount definitions - $duration ms"
                )
            }
            else -> applyModules(modules)
        }
    }

    companion object {
        fun create(): ModuleLoader {
            return ModuleLoader()
        }
    }
}
