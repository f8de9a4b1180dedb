package app.analytics.sdk.core.model.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * Revenue from one ad shown. Optional fields the app left out are left out of json too. A data
 * class: equals and hashCode take the constructor fields, not the creation timestamp.
 */
internal data class AdImpressionEvent(
    val sessionId: Long,
    val network: String,
    val revenue: Double,
    val source: String?,
    val placement: String?,
    val unit: String?,
    val inProgress: List<String>?
) : Event {
    override val code: String get() = "adrv"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("network", network)
            accumulate("revenue", revenue)
            source?.let { accumulate("source", it) }
            placement?.let { accumulate("placement", it) }
            unit?.let { accumulate("unit", it) }
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
        }.toString()

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t sessionId: $sessionId\n")
        append("\t network: $network\n\t revenue: $revenue\n")
        source?.let { append("\t source: $it\n") }
        placement?.let { append("\t placement: $it\n") }
        unit?.let { append("\t unit: $it\n") }
        if (!inProgress.isNullOrEmpty()) append("\t inProgress: $inProgress\n")
    }
}
