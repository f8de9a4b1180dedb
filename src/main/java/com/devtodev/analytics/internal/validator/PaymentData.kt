package com.devtodev.analytics.internal.validator

/**
 * A real or subscription payment as the app reports it.
 */
internal data class PaymentData(
    val price: Double,
    val orderId: String,
    val productId: String,
    val currencyCode: String
)
