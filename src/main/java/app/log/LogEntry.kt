/*
 * Represents a log record with a timestamp, a level and optional messages as an Event under a
 * fixed code. It emits a JSON string and a tab-indented debug string that both skip an absent or
 * empty message list.
 */
package app.log

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

class LogEntry(
    val timestamp: Long,
    val level: Int,
    val messages: List<String>?,
) : Event {

    override val code: String = "ss"

    override val json: String
        get() {

            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("level", level)
            // Messages are written under the "inProgress" key, one array element per string, and a
            // null or empty list omits the key.
            if (messages != null && messages.isNotEmpty()) {
                val jsonArray = JSONArray()
                for (message in messages) {
                    jsonArray.put(message)
                }
                jsonObject.accumulate("inProgress", jsonArray)
            }
            return jsonObject.toString()
        }

    override fun toString(): String {
        val stringBuffer = StringBuffer()
        stringBuffer.append("\n" + "\t code: " + code + "\n")
        stringBuffer.append("\t timestamp: " + timestamp + "\n")
        stringBuffer.append("\t level: " + level + "\n")
        if (messages != null && messages.isNotEmpty()) {
            stringBuffer.append("\t inProgress: $messages\n")
        }
        return stringBuffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogEntry) return false

        // code is the same for every instance, so equality rests on timestamp, level and messages;
        // a null list and an empty one compare unequal even though their json matches.
        if (timestamp != other.timestamp) return false
        if (level != other.level) return false
        if (messages != other.messages) return false


        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + level
        result = 31 * result + (messages?.hashCode() ?: 0)
        return result
    }
}
