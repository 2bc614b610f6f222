/*
 * Builds the Koin ViewModelOwner for a component from its ViewModelStore and, if it has one, its
 * saved state registry.
 */
package com.zendavel.koimeeter.main

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

class CustomizeNameViewModelStoreProvider(private val callbacks : ComponentCallbacks) : () -> ViewModelOwner {

    override fun invoke(): ViewModelOwner = callbacks.let {
        // The first cast throws if callbacks is not a ViewModelStoreOwner; the second one yields
        // null instead.
        ViewModelOwner.from(it as ViewModelStoreOwner, it as? SavedStateRegistryOwner)
    }
}
