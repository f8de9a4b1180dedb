package app.analytics.sdk.core.model.events

import org.json.JSONObject

/**
 * The app turned tracking on or off. A data class: equals and hashCode leave out the creation
 * timestamp.
 */
internal data class TrackingStatusEvent(val trackingAllowed: Boolean) : Event {
    override val code: String get() = "ts"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("trackingAllowed", trackingAllowed)
        }.toString()

    override fun toString() = "\n\t code: $code\n\t timestamp: $timestamp\n\t trackingAllowed: $trackingAllowed\n"
}
