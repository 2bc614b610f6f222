/*
 * Wraps a Koin view model lookup as a function, so lazy can resolve CustomizeNameViewModel with
 * the given qualifier and with the owner and parameter factories.
 */
package com.zendavel.koimeeter.main

import android.content.ComponentCallbacks
import app.main2.CustomizeNameViewModel
import di.android.resolveViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CustomizeNameViewModelResolver(
    private val callbacks : ComponentCallbacks,
    private val qualifier : Qualifier?,
    private val owner : () -> ViewModelOwner,
    private val parameters : () -> ParametersHolder
) : () -> CustomizeNameViewModel {

    /**
     * Every call resolves again, so caching the result is up to the caller.
     */
    override fun invoke(): CustomizeNameViewModel {
        return callbacks.resolveViewModel(qualifier, CustomizeNameViewModel::class, owner, parameters)
    }

}
