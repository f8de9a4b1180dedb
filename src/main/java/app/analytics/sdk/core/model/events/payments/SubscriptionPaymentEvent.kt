package app.analytics.sdk.core.model.events.payments

/**
 * A subscription bought or renewed: a real payment's fields under the subscription code.
 */
internal class SubscriptionPaymentEvent(
    sessionId: Long,
    level: Int,
    price: Double,
    orderId: String,
    productId: String,
    currencyCode: String,
    inProgress: List<String>?
) : RealPaymentEvent(sessionId, level, price, orderId, productId, currencyCode, inProgress) {
    override val code: String get() = "sb"
}
