package app.analytics.sdk.core.model.events

/**
 * Named whole amounts (resources, balances) that events nest as one JSON object. A data class,
 * so events holding equal maps compare equal.
 */
data class LongParams(val values: Map<String, Long>)
