package app.device.info.referrer

/**
 * Internal referrer outcomes, mapped to the public ReferrerResult before callers see them.
 */
internal sealed class ReferrerState {
    object ServiceDisconnected : ReferrerState()

    object FeatureNotSupported : ReferrerState()

    /**
     * Set when starting the connection throws SecurityException.
     */
    object SecurityError : ReferrerState()

    object DeveloperError : ReferrerState()

    /**
     * Set when the referrer library classes cannot be loaded at runtime.
     */
    object LibraryMissing : ReferrerState()

    /**
     * Data class representing the referrer information returned by Google Play.
     *
     * @property installReferrer The referrer URL that was used to install the app
     * @property googlePlayInstantParam Whether the install was from an instant app
     * @property installBeginTimeStampSeconds The timestamp when the install began
     * @property referrerClickTimestampSeconds The timestamp of the referrer click
     */
    public data class InstallReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) :
        ReferrerState()
}
