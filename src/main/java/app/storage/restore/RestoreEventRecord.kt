/*
 * Keeps one database row per project that records whether the restore event has already been sent.
 * The row is mapped through DbModel: modelColumnsTypes names the columns and their kinds,
 * toList turns the fields into named params, and updateData writes incoming params back into the
 * fields.
 */
package app.storage.restore

import storage.query.BooleanColumn
import storage.query.DbValue.BooleanValue
import storage.query.DbValue.LongValue
import storage.query.LongColumn
import storage.query.SelectParameter
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName

internal class RestoreEventRecord(
    override var idKey: Long,
    var projectId: Long,
    var alreadySendRestoreEvent: Boolean
): DbModel() {
    /**
     * "_id" is listed as a column but toList never emits it, so idKey is not written through
     * params.
     */
    override val modelColumnsTypes: List<SelectParameter>
        get() = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("projectId", LongColumn),
            SelectParameter("alreadySendRestoreEvent", BooleanColumn),
        )

    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("alreadySendRestoreEvent", BooleanValue(alreadySendRestoreEvent)),
    )

    override fun updateData(eventParams: List<EventParam>) {
        val elements = toList()

        // copy every changed value onto the param with the same name
        for(e in eventParams) {
            // Only the first param with the same name is touched, and equal values are skipped;
            // unknown names are ignored. This edits a fresh list from toList, so the fields change
            // only when it is read back below.
            elements.firstOrNull { it.name == e.name && it.value != e.value }?.apply { value = e.value }
        }
        // The incoming value must be a LongValue, or the cast throws.
        containsName(elements, "projectId")?.run { projectId = (value as LongValue).value }
        containsName(elements, "alreadySendRestoreEvent")?.run {
            alreadySendRestoreEvent = (value as BooleanValue).value
        }
    }

    companion object
}
