package com.devtodev.analytics.internal.platform

/**
 * The screen: density in dpi, diagonal in inches and "longxshort" pixels.
 */
internal data class DeviceResolution(
    val dpi: Int,
    val screenInches: Double,
    val resolution: String
)
