package app.analytics.sdk.core.model.events.payments

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * The past purchases found on a new install, sent once. equals and hashCode compare the purchases
 * by their JSON text (org.json objects compare by identity) and leave out the creation timestamp.
 */
internal class RestoredHistoryEvent(val purchases: List<JSONObject>) : Event {
    override val code: String get() = "rh"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("purchases", JSONArray(purchases))
        }.toString()

    override fun toString() = "\n\t code: $code\n\t timestamp: $timestamp\n\t purchases: $purchases\n"

    override fun equals(other: Any?): Boolean =
        other is RestoredHistoryEvent && purchases.map { "$it" } == other.purchases.map { "$it" }

    override fun hashCode(): Int = purchases.map { "$it" }.hashCode()
}
