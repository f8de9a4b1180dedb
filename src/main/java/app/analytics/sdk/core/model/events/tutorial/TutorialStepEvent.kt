/*
 * Represents a tutorial-step analytics event under code "tr". It has the same structure as the
 * social-network event, with a step number in place of the network name. `json` builds the JSON
 * string and `toString` builds a tab-indented dump. The construction timestamp is excluded from
 * `equals` and `hashCode`, so identity depends only on level, session id, step and in-progress
 * list.
 */
package app.analytics.sdk.core.model.events.tutorial

import app.analytics.sdk.core.model.events.Event
import org.json.JSONArray
import org.json.JSONObject

internal class TutorialStepEvent(
        val level: Int,
        val sessionId: Long,
        val step: Int,
        val inProgress: List<String>?) : Event {
    /**
     * The getter has no backing field and returns the same constant on every read.
     */
    override val code: String
        get() = "tr"
    val timestamp = System.currentTimeMillis()

    override val json: String get() = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("level", level)
        accumulate("sessionId", sessionId)
        accumulate("step", step)
        // A null or empty list leaves the "inProgress" key out entirely.
        if (!inProgress.isNullOrEmpty()) {
            accumulate("inProgress", JSONArray().apply { inProgress.forEach { put(it) } })
        }
    }.toString()

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("\n\t code: $code\n")
        buffer.append("\t timestamp: $timestamp\n")
        buffer.append("\t level: $level\n")
        buffer.append("\t sessionId: $sessionId\n")
        buffer.append("\t step: $step\n")
        if (!inProgress.isNullOrEmpty()) buffer.append("\t inProgress: $inProgress\n")

        return buffer.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TutorialStepEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (step != other.step) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = level
        result = 31 * result + sessionId.hashCode()
        // `step` is added as the raw Int, which equals its own hash.
        result = 31 * result + step
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

}
