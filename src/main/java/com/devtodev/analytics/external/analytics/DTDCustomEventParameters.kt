package com.devtodev.analytics.external.analytics

/**
 * The parameters an app attaches to a custom event; `params` is what validation reads.
 */
class DTDCustomEventParameters {
    val params: MutableMap<String, Any> = mutableMapOf()

    fun add(key: String, value: String) {
        params[key] = value
    }

    fun add(key: String, value: Long) {
        params[key] = value
    }

    fun add(key: String, value: Double) {
        params[key] = value
    }

    fun add(key: String, value: Boolean) {
        params[key] = value
    }
}
