/*
 * Models a named report event with a level, session id, optional parameters and optional
 * in-progress list, and serializes it to JSON under the code "ce". Each read of json builds a
 * fresh string from the constructor values and the timestamp taken at construction. toString gives
 * a tab-indented readable dump of the same data. equals and hashCode compare level, sessionId,
 * name, parameters and inProgress but ignore the timestamp, so two events built at different
 * moments with the same data are equal.
 */
package app.analytics.events

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

class ReportEvent(
    val level: Int,
    val sessionId: Long,
    val name: String,
    val parameters: Map<String, Any?>?,
    val inProgress: List<String>?
) : Event {

    override val code: String = "ce"

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            // The timestamp is written first, although its declaration comes later; it is set once
            // at construction, so every read of json repeats the same value.
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("sessionId", sessionId)
            jsonObject.accumulate("name", name)

            // A null or empty map omits the "parameters" key entirely rather than writing an empty
            // object.
            if (parameters != null && parameters.isNotEmpty()) {
                val json = JSONObject()
                for ((key, value) in parameters) {
                    json.accumulate(key, value)
                }
                jsonObject.accumulate("parameters", json)
            }
            // The in-progress entries are copied in list order into a JSON array, and a null or
            // empty list leaves the key out.
            if (inProgress != null && inProgress.isNotEmpty()) {
                val arr = JSONArray()
                for (event in inProgress) {
                    arr.put(event)
                }
                jsonObject.accumulate("inProgress", arr)
            }
            return jsonObject.toString()
        }

    /**
     * This is captured when the instance is created, not when it is serialized, and it is kept out
     * of equals and hashCode.
     */
    private val timestamp: Long = System.currentTimeMillis()

    override fun toString(): String {
        val builder = StringBuffer()
        builder.append("\n\t code: $code\n")
        builder.append("\t timestamp: $timestamp\n")
        builder.append("\t level: $level\n")
        builder.append("\t sessionId: $sessionId\n")
        builder.append("\t name: $name\n")

        if (parameters != null && parameters.isNotEmpty()) {
            builder.append("\t parameters: ")
            builder.append("\n")
            for (parameter in parameters) {
                // Entries with an empty key are left out of this dump, though json still writes
                // them.
                if (parameter.key.isNotEmpty())
                    builder.append("\t\tparameter key: ${parameter.key} value: ${parameter.value} \n")
            }
        }
        if (inProgress != null && inProgress.isNotEmpty()) {
            builder.append("\t inProgress: $inProgress\n")
        }

        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (name != other.name) return false
        if (parameters != other.parameters) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        // This uses the same fields as equals, so equal events always hash equally.
        var result = level
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

}
