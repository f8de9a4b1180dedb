/*
 * Holds one row for a named resource amount per user, tagged with a ResourceType, mapped through
 * DbModel in the same way as the other rows. Only name and amount are written back by updateData.
 * userId and type keep their constructed values even when params carry new ones. equals and
 * hashCode include idKey.
 */
package app.storage.accrual

import storage.query.DbValue.LongValue
import storage.query.DbValue.StringValue
import storage.query.LongColumn
import storage.query.SelectParameter
import storage.query.StringColumn
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName

internal class ResourceEvent(
    override var idKey: Long,
    var userId: Long,
    val type: ResourceType,
    var name: String,
    var amount: Long
) : DbModel() {
    override val modelColumnsTypes: List<SelectParameter>
        get() = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("userId", LongColumn),
            SelectParameter("type", LongColumn),
            SelectParameter("name", StringColumn),
            SelectParameter("amount", LongColumn),
        )

    /**
     * type is stored as its Long code; for example, Spent becomes LongValue(2).
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", LongValue(userId)),
        EventParam("type", LongValue(type.value)),
        EventParam("name", StringValue(name)),
        EventParam("amount", LongValue(amount)),
    )

    override fun updateData(eventParams: List<EventParam>) {
        val elements = toList()

        // copy every changed value onto the param with the same name
        for(e in eventParams) {
            elements.firstOrNull { it.name == e.name && it.value != e.value }?.apply { value = e.value }
        }
        // The this@ qualifier is needed because, inside run, a bare name would resolve to the
        // EventParam's name.
        containsName(elements, "name")?.run { this@ResourceEvent.name = (value as StringValue).value }
        containsName(elements, "amount")?.run { amount = (value as LongValue).value }
    }

    override fun toString(): String =
        "\t\t \n\tuserId:$userId\n\ttype:$type\n\tname:$name\n\tamount:$amount"

    /**
     * Every field counts toward equality, including idKey, and hashCode folds the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResourceEvent) return false

        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (amount != other.amount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + amount.hashCode()
        return result
    }

    companion object
}
