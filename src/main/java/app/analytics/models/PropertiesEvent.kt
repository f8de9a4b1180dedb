/*
 * Builds a user-properties event with the code "pl" from a level, a session id, a map of typed
 * ParamValue parameters and an optional in-progress list. Its json getter unwraps each typed value
 * into a JSON primitive or an explicit JSON null. Unlike ReportEvent, a null map becomes
 * "parameters": null and an empty map becomes {}. The timestamp is public and set at construction,
 * but equals and hashCode ignore it.
 */
package app.analytics.models

import analytics.convert.unwrapValue
import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

class PropertiesEvent(
    public val level: Int,
    public val sessionId: Long,
    val parameters: Map<String, ParamValue?>?,
    val inProgress: List<String>?
): Event{

    override val code : String
        get(){ return "pl" }

    val timestamp: Long = System.currentTimeMillis()

    override val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.accumulate("code", code)
            jsonObject.accumulate("timestamp", timestamp)
            jsonObject.accumulate("level", level)
            jsonObject.accumulate("sessionId", sessionId)

            // A null map is still written, as an explicit JSON null, so readers always find the
            // key.
            if (parameters == null) {
                jsonObject.accumulate("parameters", JSONObject.NULL)
            } else {
                val json = JSONObject()

                for ((key, value) in parameters) {
                    // A null value is skipped, so its key is absent from the output.
                    when (value) {
                        null -> continue
                        is StringValue -> json.accumulate(key, value.value)
                        is LongValue -> json.accumulate(key, value.value)
                        is GenderValue -> json.accumulate(key, value.value.value)
                        is BoolValue -> json.accumulate(key, value.value)
                        is DoubleValue -> json.accumulate(key, value.value)
                        is NullValue -> json.accumulate(key, JSONObject.NULL)
                    }
                }

                jsonObject.accumulate("parameters", json)
            }
            if (inProgress != null && inProgress.isNotEmpty()) {
                val arr = JSONArray()
                for (event in inProgress) {
                    arr.put(event)
                }
                jsonObject.accumulate("inProgress", arr)
            }
            return jsonObject.toString()
        }


    override fun toString(): String {
        val builder = StringBuffer()
        builder.append("\n\t code: $code\n")
        builder.append("\t timestamp: $timestamp\n")
        builder.append("\t level: $level\n")
        builder.append("\t sessionId: $sessionId\n")


        if (parameters != null && parameters.isNotEmpty()) {
            builder.append("\t parameters: ")
            builder.append("\n")

            // The entries are joined with ",\n" and get no trailing newline, so the inProgress
            // line below has to begin with "\n".
            builder.append(parameters.map { "\t\tkey: ${it.key} value: ${it.value?.unwrapValue()}" }.joinToString(",\n"))

        }
        if (inProgress != null && inProgress.isNotEmpty()) {
            builder.append("\n\t inProgress: $inProgress\n")
        }

        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PropertiesEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (parameters != other.parameters) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    /**
     * This hashes the same fields equals compares, leaving out the timestamp.
     */
    override fun hashCode(): Int {
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + (parameters?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }
}
