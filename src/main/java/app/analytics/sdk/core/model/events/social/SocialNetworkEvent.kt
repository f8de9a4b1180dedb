/*
 * Represents a social-network analytics event as a value object. It carries a level, a session id,
 * a network name and an optional in-progress list, and `json` turns it into a JSON string under
 * code "sc". The timestamp is read once, when the object is built. Because `equals` and `hashCode`
 * leave the timestamp out, two events with the same fields made at different moments count as
 * equal.
 */
package app.analytics.sdk.core.model.events.social

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

internal class SocialNetworkEvent(
        val level: Int,
        val sessionId: Long,
        val socialNetwork: String,
        val inProgress: List<String>?) : Event {
    override val code = "sc"
    val timestamp = System.currentTimeMillis()

    override val json: String get() = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("socialNetwork", socialNetwork)
        // A null or empty list adds no "inProgress" key at all, rather than an empty array.
        if (!inProgress.isNullOrEmpty()) {
            accumulate("inProgress", JSONArray().apply { inProgress.forEach { put(it) } })
        }
    }.toString()

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("\n\t code: $code\n")
        buffer.append("\t timestamp: $timestamp\n")
        buffer.append("\t level: $level\n")
        buffer.append("\t sessionId: $sessionId\n")
        buffer.append("\t socialNetwork: $socialNetwork\n")
        if (!inProgress.isNullOrEmpty()) buffer.append("\t inProgress: $inProgress\n")

        return buffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialNetworkEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (socialNetwork != other.socialNetwork) return false
        // A null list and an empty list are not equal here, even though both serialize without an
        // "inProgress" key.
        if (inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = level
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + socialNetwork.hashCode()
        // A null list adds 0 to the hash, which keeps `hashCode` consistent with `equals` over the
        // same four fields.
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

}
