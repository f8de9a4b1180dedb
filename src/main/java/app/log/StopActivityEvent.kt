package app.log

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * The end of an activity (session): how long it lasted, as the activity service counts it. The
 * start is the LogEntry ("ss"). A data class: equals and hashCode leave out the creation timestamp.
 */
internal data class StopActivityEvent(
    val sessionId: Long,
    val level: Int,
    val duration: Long,
    val inProgress: List<String>?
) : Event {
    override val code: String get() = "sf"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("level", level)
            accumulate("duration", duration)
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
        }.toString()

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t sessionId: $sessionId\n")
        append("\t level: $level\n\t duration: $duration\n")
        if (!inProgress.isNullOrEmpty()) append("\t inProgress: $inProgress\n")
    }
}
