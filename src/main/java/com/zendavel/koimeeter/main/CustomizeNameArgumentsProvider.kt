package com.zendavel.koimeeter.main

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Returns the bundle from fragment.arguments and throws IllegalStateException when it is null.
 */
class CustomizeNameArgumentsProvider(private val fragment : Fragment) : () -> Bundle {

    override fun invoke(): Bundle {
        val result = fragment.arguments
        if (result == null)  {
            throw IllegalStateException("Fragment $fragment has null arguments")
        }

        return result
    }
}
