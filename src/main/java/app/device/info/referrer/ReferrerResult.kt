package app.device.info.referrer

/**
 * Result classes for the Install Referrer API.
 */
public sealed class ReferrerResult {

    /**
     * Reported when the listener's onError fires, with no further detail.
     */
    public object ServiceUnavailable : ReferrerResult()
    /**
     * Referrer service disconnected
     */
    public object ServiceDisconnected : ReferrerResult()
    /**
     * Security error occurred
     */
    public object SecurityError : ReferrerResult()
    /**
     * Developer error occurred
     */
    public object DeveloperError : ReferrerResult()
    /**
     * Library missing
     */
    public object LibraryMissing : ReferrerResult()
    /**
     * Data class representing the referrer information returned by Google Play.
     *
     * @property installReferrer The referrer URL that was used to install the app
     * @property googlePlayInstantParam Whether the install was from an instant app
     * @property installBeginTimeStampSeconds The timestamp when the install began
     * @property referrerClickTimestampSeconds The timestamp of the referrer click
     */
    public data class ReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long
    ) : ReferrerResult()

    /**
     * Feature not supported
     */
    public object FeatureNotSupported : ReferrerResult()
}
