package com.zendavel.koimeeter

// Navigate-up fallback that never handles the event
object FalseSupplier: () -> Boolean {
    /**
     * Returning false means navigateUp reports the up event as unhandled.
     */
    override fun invoke() = false
}
