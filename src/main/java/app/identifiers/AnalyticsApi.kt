package app.identifiers

/**
 * What the identifiers part asks of the running SDK.
 */
internal interface AnalyticsApi {
    fun sendBufferedEvents()
    fun notifyDevtodevId()
}
