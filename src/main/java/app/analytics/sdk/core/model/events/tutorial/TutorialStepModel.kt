/*
 * Maps a user's tutorial step to a database row. `idKey` reads and writes the row id, and
 * `modelColumnsTypes` declares the three columns, step an Int one. `toList` gives
 * the writable columns, which exclude "_id". `updateData` merges incoming params into those
 * columns and copies the result back into the fields.
 */
package app.analytics.sdk.core.model.events.tutorial

import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName
import storage.query.DbValue
import storage.query.IntColumn
import storage.query.LongColumn
import storage.query.SelectParameter

internal class TutorialStepModel(
        var rowId: Long,
        var userId: Long,
        var step: Int
) : DbModel() {
    override var idKey: Long
        get() = rowId
        set(value) {
            rowId = value
        }

    override val modelColumnsTypes: List<SelectParameter> get() = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("userId", LongColumn),
            SelectParameter("step", IntColumn)
    )

    override fun toList(): List<EventParam> = listOf(EventParam("userId", DbValue.LongValue(userId)),
            EventParam("step", DbValue.IntValue(step)))

    override fun updateData(eventParams: List<EventParam>) {
        val keys = toList()

        eventParams.forEach { para ->
            keys.find { it.name == para.name && it.value != para.value }?.value = para.value
        }

        // These casts assume the merged "userId" holds a `LongValue` and "step" an `IntValue`. A
        // param of another type under either name would throw `ClassCastException` here.
        containsName(keys, "userId")?.let { userId = (it.value as DbValue.LongValue).value }
        containsName(keys, "step")?.let { step = (it.value as DbValue.IntValue).value }
    }

    companion object {

    }
}
