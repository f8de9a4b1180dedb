package com.devtodev.analytics.internal.platform

/**
 * What the advertising id lookup came to: the id, or the reason there is none.
 */
internal sealed class AdvertisingIdResult {
    object GooglePlayRecoverableError : AdvertisingIdResult()

    object CalledOnMainThread : AdvertisingIdResult()

    object GooglePlayNotInstalled : AdvertisingIdResult()

    object GooglePlayServiceConnectionFailed : AdvertisingIdResult()

    object AdvertisingIdClientLibraryNotFound : AdvertisingIdResult()

    data class AdvertisingId(val id: String?, val isLimitAdTrackingEnabled: Boolean) : AdvertisingIdResult()

    object UnhandledException : AdvertisingIdResult()
}
