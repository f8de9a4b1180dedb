/*
 * Records a purchase made with in-game currency and turns it into the report's JSON and a readable
 * log text. Both are rebuilt on every read from the constructor fields, plus a timestamp taken
 * once at construction.
 */
package app.analytics.sdk.core.model.events.payments

import analytics.convert.putNestedJson
import app.analytics.sdk.core.model.events.Event
import app.analytics.sdk.core.model.events.LongParams
import org.json.JSONArray
import org.json.JSONObject

/**
 * An in-game purchase paid with virtual currency: `currencyAmount` is its price, `resources` the
 * currencies spent on it. A data class: equals and hashCode leave out the creation timestamp.
 */
internal data class PurchaseEvent(
    val level: Int,
    val sessionId: Long,
    val currencyAmount: Long,
    val resources: LongParams,
    val purchaseType: String,
    val purchaseId: String,
    val inProgress: List<String>?
) : Event {
    override val code: String get() = "vp"
    val timestamp = System.currentTimeMillis()

    /**
     * Each key is added once to a fresh object, so accumulate stores a plain value and never turns
     * a key into an array.
     */
    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("purchaseId", purchaseId)
            jsonObject.accumulate("purchaseType", purchaseType)
            jsonObject.accumulate("currencyAmount", currencyAmount)
            putNestedJson("resources", resources, jsonObject)
            // A null or empty progress list adds no key at all, not an empty array.
            if (!inProgress.isNullOrEmpty()) jsonObject.accumulate("inProgress", JSONArray(inProgress))
            return jsonObject.toString()
        }

    /**
     * Prints the resource map as Kotlin renders a map, for example {gold=5}.
     */
    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t level: $level\n\t sessionId: $sessionId\n")
        append("\t purchaseId: $purchaseId\n\t purchaseType: $purchaseType\n\t currencyAmount: $currencyAmount\n")
        append("\t resources: ${resources.values}\n")
        if (!inProgress.isNullOrEmpty()) append("\t inProgress: $inProgress\n")
    }
}
