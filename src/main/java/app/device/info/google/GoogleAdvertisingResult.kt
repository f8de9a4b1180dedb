package app.device.info.google

/**
 * Sealed class representing the result of a Google Advertising ID operation.
 * Used to handle the different states and outcomes of the advertising ID retrieval process.
 */
public sealed class GoogleAdvertisingResult {
    /**
     * Google Advertising ID is not supported.
     */
    public object Unsupported : GoogleAdvertisingResult()
    /**
     * Represents a failed operation to retrieve Google Advertising ID.
     */
    public object Failed : GoogleAdvertisingResult()
    /**
     * Indicates that the Google Advertising ID provider is not connected.
     */
    public object NotConnected : GoogleAdvertisingResult()
    /**
     * Represents a pending operation to retrieve Google Advertising ID.
     */
    public object Pending : GoogleAdvertisingResult()
    /**
     * Indicates no Google Advertising ID data is available.
     */
    public object Empty : GoogleAdvertisingResult()
    /**
     * Represents an unknown state of Google Advertising ID result.
     */
    public object Unknown : GoogleAdvertisingResult()
    /**
     * Container for Google Advertising ID information.
     *
     * @property token The Google Advertising ID token
     * @property isLimitAdTrackingEnabled Whether ad tracking is limited
     */
    public data class AdvertisingIdInfo(val token: String?, val isLimitAdTrackingEnabled: Boolean) :
        GoogleAdvertisingResult()
}
