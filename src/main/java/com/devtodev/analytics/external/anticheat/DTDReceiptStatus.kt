package com.devtodev.analytics.external.anticheat

/** The outcome of a receipt verification. */
enum class DTDReceiptStatus {
    ReceiptValid,
    ReceiptNotValid,
    ReceiptServerError,
    ReceiptInternalError
}
