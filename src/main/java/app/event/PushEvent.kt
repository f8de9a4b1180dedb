/*
 * Holds a push event's code, timestamp, id and optional button and progress text, and renders them
 * as a JSON string for the Event contract. equals and hashCode compare all five fields, while json
 * and toString leave out null or empty optional ones.
 */
package app.event

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

class PushEvent(
    code: String,
    val timestamp: Long,
    val pushId: Int,
    val button: String?,
    val inProgress: String?,
) : Event {

    override val code: String = code

    override val json: String
        get() {
            val jsonObject = JSONObject()
            // Each key is added only once to a fresh object, so accumulate behaves like a plain
            // put here and never builds arrays.
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("pushId", pushId)
            if (button != null) jsonObject.accumulate("button", button)
            // A null or empty inProgress omits the key; otherwise each character becomes its own
            // array element, so "ab" yields two elements.
            if (inProgress != null && inProgress.isNotEmpty()) {
                val jsonArray = JSONArray()
                for (i in inProgress.indices) {
                    jsonArray.put(inProgress[i])
                }
                jsonObject.accumulate("inProgress", jsonArray)
            }
            return jsonObject.toString()
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushEvent) return false

        if (code != other.code) return false
        if (timestamp != other.timestamp) return false
        if (pushId != other.pushId) return false
        if (button != other.button) return false
        // A null inProgress and an empty one compare unequal, although json renders both the same
        // way.
        if (inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        // Long.hashCode folds the high and low 32 bits of timestamp into one Int.
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + pushId
        result = 31 * result + (button?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append("\n" + "\t code: " + code + "\n")
        stringBuffer.append("\t timestamp: " + timestamp + "\n")
        stringBuffer.append("\t pushId: " + pushId + "\n")
        if (button != null) stringBuffer.append("\t button: " + button + "\n")
        if (inProgress != null && inProgress.isNotEmpty()) {
            stringBuffer.append("\t inProgress: " + inProgress + "\n")
        }
        return stringBuffer.toString()
    }
}
