package app.location

import analytics.convert.putNestedJson
import app.analytics.sdk.core.model.events.Event
import app.analytics.sdk.core.model.events.LongParams
import org.json.JSONObject

/**
 * A finished progression (level, quest) with its result and the resources spent and earned in it.
 * It has no inProgress list: the progression was the location. A data class: equals and hashCode
 * leave out the creation timestamp.
 */
internal data class ProgressionFinishEvent(
    val sessionId: Long,
    val level: Int,
    val name: String,
    val result: ProgressionResult,
    val spent: LongParams,
    val earned: LongParams
) : Event {
    override val code: String get() = "pe"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("name", name)
            jsonObject.accumulate("successfulCompletion", result.successfulCompletion)
            result.duration?.let { jsonObject.accumulate("duration", it) }
            result.difficulty?.let { jsonObject.accumulate("difficulty", it) }
            result.source?.let { jsonObject.accumulate("source", it) }
            putNestedJson("spent", spent, jsonObject)
            putNestedJson("earned", earned, jsonObject)
            return jsonObject.toString()
        }

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t sessionId: $sessionId\n\t level: $level\n")
        append("\t name: $name\n\t result: $result\n")
        append("\t spent: ${spent.values}\n\t earned: ${earned.values}\n")
    }
}
