package app.device.info.referrer

/**
 * Receives the one result an install-referrer connection ends with.
 */
internal interface ReferrerController {
    fun onResult(result: ReferrerResult)
}
