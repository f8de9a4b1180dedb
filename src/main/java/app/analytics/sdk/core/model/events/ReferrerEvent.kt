package app.analytics.sdk.core.model.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * The campaign an install came from; fields the referrer lacked are left out of json. A data
 * class: equals and hashCode leave out the creation timestamp.
 */
internal data class ReferrerEvent(
    val sessionId: Long,
    val source: String?,
    val campaign: String?,
    val content: String?,
    val medium: String?,
    val term: String?,
    val inProgress: List<String>?
) : Event {
    override val code: String get() = "rf"
    val timestamp = System.currentTimeMillis()

    // The five campaign fields by the key they go under, in one place for json and toString.
    private val utm: Map<String, String?>
        get() = mapOf("source" to source, "campaign" to campaign, "content" to content, "medium" to medium, "term" to term)

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            for ((key, value) in utm) value?.let { accumulate(key, it) }
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
        }.toString()

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t sessionId: $sessionId\n")
        for ((key, value) in utm) value?.let { append("\t $key: $it\n") }
        if (!inProgress.isNullOrEmpty()) append("\t inProgress: $inProgress\n")
    }
}
