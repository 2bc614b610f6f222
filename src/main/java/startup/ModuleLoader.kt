package startup

class ModuleLoader private constructor() {
    private val scope = lf.a_2()
    private var eagerInstances = true
    val registry: lf.a_2
        get() = scope

    private fun applyModules(modules: List<sf.a_2>) {
        scope.m(modules, eagerInstances)
    }

    fun clear() {
        scope.a()
    }

    /**
     * Wraps the single module in a one-element list.
     */
    fun loadModule(modules: sf.a_2) = loadModules(listOf(modules))

    fun loadModules(modules: List<sf.a_2>) = apply {
        when {
            scope.g().g(rf.b_2.INFO) -> {
                val duration = xf.a_2.a {
                    applyModules(modules)
                }
                // Read after the modules are applied, so the count includes the ones just loaded.
                val definitionCount = scope.f().j()
                scope.g().f(
                    "loaded $definitionCount definitions - $duration ms"
                )
            }
            else -> applyModules(modules)
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to get an instance.
         */
        fun create(): ModuleLoader {
            return ModuleLoader()
        }
    }
}
