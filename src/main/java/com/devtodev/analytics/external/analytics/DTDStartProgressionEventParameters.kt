package com.devtodev.analytics.external.analytics

/**
 * What an app tells of a progression (level, quest) it starts.
 */
class DTDStartProgressionEventParameters(
    var source: String? = null,
    var difficulty: Int? = null
) {
    // Validation works on a copy, so the app's object stays as the app left it.
    fun clone(): DTDStartProgressionEventParameters = DTDStartProgressionEventParameters(source, difficulty)
}
