package com.devtodev.analytics.internal.validator

/**
 * One ad impression and the revenue it brought.
 */
internal data class ValidateAdImpressionData(
    val network: String,
    val revenue: Double,
    val source: String?,
    val placement: String?,
    val unit: String?
)
