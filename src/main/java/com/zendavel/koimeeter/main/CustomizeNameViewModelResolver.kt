package com.zendavel.koimeeter.main

import android.content.ComponentCallbacks
import app.main2.CustomizeNameViewModel

/**
 * Each invoke resolves CustomizeNameViewModel from the callbacks, the optional qualifier, the
 * owner factory and the parameter factory.
 */
class CustomizeNameViewModelResolver(
    private val callbacks : ComponentCallbacks,
    private val qualifier : uf.a_2?,
    private val owner : () -> hf.a_2,
    private val parameters : () -> tf.a_2
) : () -> CustomizeNameViewModel {

    override fun invoke(): CustomizeNameViewModel {
        return if_.a_2.a(callbacks, qualifier, CustomizeNameViewModel::class, owner, parameters)
    }

}
