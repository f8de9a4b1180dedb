package app.event

import app.analytics.sdk.core.model.events.Event
import org.json.JSONObject

/**
 * The device's push token with the advertisingSDK flag the push sink was given. equals and
 * hashCode leave the timestamp out, like the other events.
 */
internal class PushTokenEvent(
    override val code: String,
    val timestamp: Long,
    val token: String,
    val advertisingSDK: Boolean
) : Event {

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("token", token)
            accumulate("advertisingSDK", advertisingSDK)
        }.toString()

    override fun toString() = "\n\t code: $code\n\t timestamp: $timestamp\n\t token: $token\n\t advertisingSDK: $advertisingSDK\n"

    override fun equals(other: Any?): Boolean =
        other is PushTokenEvent && code == other.code && token == other.token && advertisingSDK == other.advertisingSDK

    override fun hashCode(): Int = 31 * (31 * code.hashCode() + token.hashCode()) + advertisingSDK.hashCode()
}
