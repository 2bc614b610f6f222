package di.android

import android.content.ComponentCallbacks
import androidx.lifecycle.StateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.scope.componentScope
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.factory.DefaultViewModelFactory
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

@OptIn(KoinInternalApi::class)
fun <T : ViewModel> ComponentCallbacks.resolveViewModel(
        qualifier: Qualifier?,
        clazz: KClass<T>,
        owner: () -> ViewModelOwner,
        parameters: (() -> ParametersHolder)?): T {

    // Passes qualifier, owner, clazz and the nullable parameters on to a view model factory over
    // the root scope of componentScope(); a qualifier also keys the view model in its store.
    val ownerDef = owner()
    val viewModelParameter = ViewModelParameter(clazz, qualifier, null, parameters, ownerDef.storeOwner, ownerDef.stateRegistry)
    val rootScope = componentScope().scopeRegistry.rootScope
    val factory = if (ownerDef.stateRegistry != null) StateViewModelFactory(rootScope, viewModelParameter) else DefaultViewModelFactory(rootScope, viewModelParameter)
    val provider = ViewModelProvider(ownerDef.storeOwner, factory)
    return if (qualifier != null) provider.get(qualifier.toString(), clazz.java) else provider.get(clazz.java)
}
