package app.analytics.sdk.core.model.events.payments

/**
 * The two kinds of money payment, each sent as its own event.
 */
enum class PaymentType {
    RealPayment,
    SubscriptionPayment
}
