/*
 * Pairs a view model store with an optional saved-state registry owner.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

class ViewModelStoreHolder(
    val store: ViewModelStore,
    val stateRegistry: SavedStateRegistryOwner?
) {
    companion object {
        /**
         * Reads the owner's viewModelStore once, at call time, and wraps it with the given
         * registry owner, which may be null.
         */
        fun create(storeOwner: ViewModelStoreOwner,stateRegistry: SavedStateRegistryOwner?): ViewModelStoreHolder {
            val holder:ViewModelStoreHolder = ViewModelStoreHolder(storeOwner.viewModelStore, stateRegistry)
            return holder
        }
    }

}
