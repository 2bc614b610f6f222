/*
 * Carries everything needed to obtain a Koin view model: its class, optional qualifier, state and
 * parameter suppliers, the store and optional registry owner.
 */
package app.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * state and parameters are functions, so their values are produced only when invoked.
 */
class ViewModelParams<T : Any>(
    val clazz: KClass<T>,
    val qualifier: Qualifier?,
    val state: (() -> Bundle?)?,
    val parameters: (() -> ParametersHolder)?,
    val viewModelStore: ViewModelStore,
    val registryOwner: SavedStateRegistryOwner?
)
