package app.analytics.sdk.core.model.events.payments

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * A payment in real money. Open because a subscription payment carries the same fields under its
 * own code. equals and hashCode take the code and fields but not the creation timestamp.
 */
internal open class RealPaymentEvent(
    val sessionId: Long,
    val level: Int,
    val price: Double,
    val orderId: String,
    val productId: String,
    val currencyCode: String,
    val inProgress: List<String>?
) : Event {
    override val code: String get() = "rp"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            accumulate("sessionId", sessionId)
            accumulate("price", price)
            accumulate("orderId", orderId)
            accumulate("productId", productId)
            accumulate("currencyCode", currencyCode)
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
        }.toString()

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t level: $level\n\t sessionId: $sessionId\n")
        append("\t price: $price\n\t orderId: $orderId\n\t productId: $productId\n\t currencyCode: $currencyCode\n")
        if (!inProgress.isNullOrEmpty()) append("\t inProgress: $inProgress\n")
    }

    private val fields: List<Any?>
        get() = listOf(code, sessionId, level, price, orderId, productId, currencyCode, inProgress)

    // The code is among the fields, so a real and a subscription payment never compare equal.
    override fun equals(other: Any?): Boolean = other is RealPaymentEvent && fields == other.fields

    override fun hashCode(): Int = fields.hashCode()
}
