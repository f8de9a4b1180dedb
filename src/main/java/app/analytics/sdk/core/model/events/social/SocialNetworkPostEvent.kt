package app.analytics.sdk.core.model.events.social

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * A post the user made on a social network, and why. A data class: equals and hashCode leave out
 * the creation timestamp.
 */
internal data class SocialNetworkPostEvent(
    val level: Int,
    val sessionId: Long,
    val socialNetwork: String,
    val reason: String,
    val inProgress: List<String>?
) : Event {
    // "sc" is the social connect; the post has its own code.
    override val code: String get() = "sp"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            accumulate("sessionId", sessionId)
            accumulate("socialNetwork", socialNetwork)
            accumulate("reason", reason)
            if (!inProgress.isNullOrEmpty()) accumulate("inProgress", JSONArray(inProgress))
        }.toString()

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t level: $level\n\t sessionId: $sessionId\n")
        append("\t socialNetwork: $socialNetwork\n\t reason: $reason\n")
        if (!inProgress.isNullOrEmpty()) append("\t inProgress: $inProgress\n")
    }
}
