package com.devtodev.analytics.internal.validator

/**
 * Tells which events the backend's config excludes from sending.
 */
internal object Validator {
    /**
     * Event names excluded per event code, as the config gives them; an empty list excludes every
     * event of that code.
     */
    @Volatile
    var excluded: Map<String, List<String>> = emptyMap()

    fun isExcluded(code: String, name: String?): Boolean {
        val names = excluded[code] ?: return false
        return names.isEmpty() || names.contains(name)
    }
}
