package com.devtodev.analytics.internal.platform

/**
 * The app's own metadata and the SDK build it carries.
 */
internal data class ApplicationData(
    val appVersion: String,
    val packageName: String,
    val buildNumber: Long,
    val installer: String,
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val engine: String
)
