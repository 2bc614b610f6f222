package com.zendavel.koimeeter.main

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

/**
 * The callbacks object must be a ViewModelStoreOwner or the cast throws. A SavedStateRegistryOwner
 * is optional.
 */
class CustomizeNameViewModelStoreProvider(private val callbacks : ComponentCallbacks) : () -> hf.a_2 {

    override fun invoke(): hf.a_2 = callbacks.let {
        hf.a_2.c.a(it as ViewModelStoreOwner, it as? SavedStateRegistryOwner)
    }
}
