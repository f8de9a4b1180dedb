/*
 * Translates internal ReferrerState values into public ReferrerResult values for a
 * ReferrerController, then closes the referrer connection. Each state change yields exactly one
 * onResult call followed by a disconnect through the repository's controller; onError yields
 * ServiceUnavailable and leaves the connection as it is.
 */
package app.device.info.referrer

internal class ReferrerStateDispatcher(private val controller: ReferrerController, private val referrerRepository: ReferrerRepository) : ReferrerStateListener {
    /**
     * Called when the referrer state changes.
     *
     * @param installReferrerState The new state
     */
    override fun onStateChanged(installReferrerState: ReferrerState) {
        // Each ReferrerState subtype maps to the ReferrerResult of the same meaning, so a new
        // subtype needs its own branch here; InstallReferrerData is copied field by field into
        // ReferrerData.
        when (installReferrerState) {
            is ReferrerState.InstallReferrerData -> {
                controller.onResult(
                    ReferrerResult.ReferrerData(
                        installReferrer = installReferrerState.installReferrer,
                        googlePlayInstantParam = installReferrerState.googlePlayInstantParam,
                        installBeginTimeStampSeconds = installReferrerState.installBeginTimeStampSeconds,
                        referrerClickTimestampSeconds = installReferrerState.referrerClickTimestampSeconds
                    )
                )
            }
            ReferrerState.FeatureNotSupported -> controller.onResult(ReferrerResult.FeatureNotSupported)
            ReferrerState.ServiceDisconnected -> controller.onResult(ReferrerResult.ServiceDisconnected)
            ReferrerState.DeveloperError -> controller.onResult(ReferrerResult.DeveloperError)
            ReferrerState.SecurityError -> controller.onResult(ReferrerResult.SecurityError)
            ReferrerState.LibraryMissing -> controller.onResult(ReferrerResult.LibraryMissing)
        }
        // Runs after every state, including SecurityError and LibraryMissing, so the connection is
        // released once a result has been delivered.
        referrerRepository.controller.disconnect(ControllerDisconnectListener(controller))
    }
    /**
     * Called when an error occurs.
     */
    override fun onError() {
        controller.onResult(ReferrerResult.ServiceUnavailable)
    }
}
