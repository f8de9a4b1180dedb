/*
 * Represents a level event that carries, for each source, the resource amounts that were bought
 * and earned. json renders it as JSON with code "ca", and toString renders it as indented text.
 * Both skip bought or earned when it is null or empty. equals and hashCode compare level, bought,
 * earned and sessionId but not timestamp, so two events that differ only in time are equal.
 */
package app.storage.accrual

import analytics.convert.longMapToJson
import app.analytics.sdk.core.model.events.Event
import app.analytics.sdk.core.model.events.LongParams
import org.json.JSONObject

class LevelResourceEvent: Event {
    val sessionId: Long

    /**
     * Defaults to creation time in milliseconds; it can be reassigned and is left out of equality.
     */
    var timestamp: Long = System.currentTimeMillis()
    val level: Int
    val bought: Map<String, LongParams>?
    val earned: Map<String, LongParams>?

    constructor(
        level: Int,
        bought: Map<String, LongParams>?,
        earned: Map<String, LongParams>?,
        sessionId: Long
    ) {
        this.level = level
        this.bought = bought
        this.earned = earned
        this.sessionId = sessionId
    }

    /**
     * Writes each source key, then one line per resource name and amount, indented to sit under
     * the "bought" or "earned" heading. For example, {"shop": {"gold": 5}} gives "\t\tsource: shop
     * \n\t\tresources:\n\t\t\tresource: gold amount: 5 \n". map is used only for its side effects.
     */
    fun appendResources(source: Map<String, LongParams>, builder: StringBuffer) {
        source.map {
            builder.append("\t\tsource: ").append(it.key).append(" \n\t\tresources:\n")
            it.value.values.map {
                builder.append("\t\t\tresource: ").append(it.key).append(" amount: ").append(it.value).append(" \n")
            }
        }
    }

    override val json: String get() =
        with(JSONObject()) {
            // Each key is accumulated once on a fresh JSONObject, so each holds a single value
            // rather than an array.
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            bought?.apply {
                if (isNotEmpty()) {
                    val boughtJson = JSONObject()
                    for ((key, value) in bought)
                        // Each source key maps to its own object converted from that source's
                        // LongParams.
                        boughtJson.accumulate(key, value.longMapToJson())
                    accumulate("bought", boughtJson)
                }
            }
            earned?.apply {
                if (isNotEmpty()) {
                    val earnedJson = JSONObject()
                    for ((key, value) in earned)
                        earnedJson.accumulate(key, value.longMapToJson())
                    accumulate("earned", earnedJson)
                }
            }
            accumulate("sessionId", sessionId)
            toString()
        }

    override val code: String = "ca"

    override fun toString(): String = with(StringBuffer()) {
            append("\n\t code: ").append(code).append('\n')
            append("\t timestamp: ").append(timestamp).append("\n")
            append("\t level: ").append(level).append("\n")
            append("\t sessionId: ").append(sessionId).append("\n")
            bought?.apply {
                if (isNotEmpty()) {
                    append("\t bought: \n")
                    // this is the map, while this@with is the StringBuffer being filled.
                    appendResources(this, this@with)
                }
            }
            earned?.apply {
                if (isNotEmpty()) {
                    append("\t earned: \n")
                    appendResources(this, this@with)
                }
            }
            toString()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelResourceEvent) return false

        if (level != other.level) return false
        if (bought != other.bought) return false
        if (earned != other.earned) return false

        if (sessionId != other.sessionId) return false

        return true
    }

    /**
     * Folds the same four fields that equals compares, using the multiplier 31.
     */
    override fun hashCode(): Int {
        var result = level
        result = 31 * result + (bought?.hashCode() ?: 0)
        result = 31 * result + (earned?.hashCode() ?: 0)
        result = 31 * result + sessionId.hashCode()
        return result
    }

}
