package com.devtodev.analytics.external.analytics

/**
 * Told the id that identification gives this device's user.
 */
fun interface DTDIdentifiersListener {
    fun onReceived(devtodevId: Long)
}
