package app.device.info.referrer

/**
 * Reports a failed disconnect to the controller: the connector calls onError only when the
 * referrer library's classes are missing.
 */
internal class ControllerDisconnectListener(private val controller: ReferrerController) : DisconnectListener {
    override fun onError() {
        controller.onResult(ReferrerResult.LibraryMissing)
    }
}
