package app.location

/**
 * How a progression ended: success, seconds taken (null when none counted) and the difficulty and
 * source it was started with.
 */
internal data class ProgressionResult(
    val successfulCompletion: Boolean,
    val duration: Int?,
    val difficulty: Int?,
    val source: String?
)
