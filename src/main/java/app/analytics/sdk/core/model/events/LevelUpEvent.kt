package app.analytics.sdk.core.model.events

import analytics.convert.putNestedJson
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user reached `level`, with the balances the app gave. The spent, earned and bought totals of
 * the level left are set after construction, and only for a rise of exactly one level. A data
 * class: equals and hashCode leave out the creation timestamp.
 */
internal data class LevelUpEvent(
    val level: Int,
    val sessionId: Long,
    val balances: LongParams,
    var spendResources: LongParams?,
    var earnedResources: LongParams?,
    var boughtResources: LongParams?,
    val inProgress: List<String>?
) : Event {
    override val code: String get() = "lu"
    val timestamp = System.currentTimeMillis()

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("sessionId", sessionId)
            // Empty or unset groups add no key (putNestedJson skips them).
            putNestedJson("balance", balances, jsonObject)
            putNestedJson("spent", spendResources, jsonObject)
            putNestedJson("earned", earnedResources, jsonObject)
            putNestedJson("bought", boughtResources, jsonObject)
            if (!inProgress.isNullOrEmpty()) jsonObject.accumulate("inProgress", JSONArray(inProgress))
            return jsonObject.toString()
        }

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n\t level: $level\n\t sessionId: $sessionId\n")
        append("\t balance: ${balances.values}\n")
        spendResources?.let { append("\t spent: ${it.values}\n") }
        earnedResources?.let { append("\t earned: ${it.values}\n") }
        boughtResources?.let { append("\t bought: ${it.values}\n") }
        if (!inProgress.isNullOrEmpty()) append("\t inProgress: $inProgress\n")
    }
}
