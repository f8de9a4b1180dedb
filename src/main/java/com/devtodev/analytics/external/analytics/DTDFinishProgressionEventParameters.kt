package com.devtodev.analytics.external.analytics

/**
 * What an app tells of a progression it finishes. A duration of zero or less (seconds) lets the
 * SDK count the time since the start.
 */
class DTDFinishProgressionEventParameters(
    var successfulCompletion: Boolean,
    var duration: Int = 0,
    var spent: Map<String, Long> = emptyMap(),
    var earned: Map<String, Long> = emptyMap()
) {
    // Validation works on a copy, so the app's object and maps stay as the app left them.
    fun clone(): DTDFinishProgressionEventParameters =
        DTDFinishProgressionEventParameters(successfulCompletion, duration, spent.toMap(), earned.toMap())
}
