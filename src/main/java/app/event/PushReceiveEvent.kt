package app.event

import app.analytics.sdk.core.model.events.Event
import org.json.JSONObject

/**
 * A push message arrived, at `timestamp` (the tick the caller gives). equals and hashCode leave the
 * timestamp out, like the other events.
 */
internal class PushReceiveEvent(
    override val code: String,
    val timestamp: Long,
    val pushId: Int
) : Event {

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("pushId", pushId)
        }.toString()

    override fun toString() = "\n\t code: $code\n\t timestamp: $timestamp\n\t pushId: $pushId\n"

    override fun equals(other: Any?): Boolean =
        other is PushReceiveEvent && code == other.code && pushId == other.pushId

    override fun hashCode(): Int = 31 * code.hashCode() + pushId
}
