package app.receipt

/**
 * One purchase to verify: the store that signed it, the purchase data, its signature and the
 * currency it was paid in.
 */
internal data class ReceiptRequest(
    val store: String = "GooglePlay",
    val receipt: String,
    val signature: String,
    val currencyCode: String
)
