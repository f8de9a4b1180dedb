package app.analytics.sdk.core.model.events

/**
 * One analytics event as the report carries it: its short type code and its JSON text.
 */
interface Event {
    val code: String
    val json: String
}
