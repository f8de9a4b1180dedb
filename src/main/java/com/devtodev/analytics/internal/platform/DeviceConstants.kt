package com.devtodev.analytics.internal.platform

/**
 * What the device tells about itself; values it cannot give (no permission) are "".
 */
internal data class DeviceConstants(
    val androidId: String,
    val carrierName: String,
    val osVersion: String,
    val deviceId: String,
    val imei: String,
    val isRooted: Boolean,
    val language: String,
    val macAddress: String,
    val manufacturer: String,
    val model: String,
    val networkOperator: String,
    val odin: String,
    val platform: String,
    val serial: String,
    val timeZone: Int,
    val userAgent: String
)
