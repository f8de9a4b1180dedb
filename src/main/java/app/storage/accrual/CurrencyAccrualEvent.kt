/*
 * Holds one currency accrual row: user, accrual type, currency name, amount, source and timestamp,
 * mapped to database columns through DbModel. toList emits the fields as named params, and
 * updateData copies changed params back into the fields. equals and hashCode cover idKey and every
 * field, so rows with different keys never compare equal.
 */
package app.storage.accrual

import storage.query.DbValue.LongValue
import storage.query.DbValue.StringValue
import storage.query.LongColumn
import storage.query.SelectParameter
import storage.query.StringColumn
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName

internal class CurrencyAccrualEvent(
    override var idKey: Long,
    var userId: Long,
    val type: DTDAccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long
) : DbModel() {
    /**
     * name and source are StringColumn columns, and the other columns LongColumn ones.
     */
    override val modelColumnsTypes: List<SelectParameter>
        get() = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("userId", LongColumn),
            SelectParameter("type", LongColumn),
            SelectParameter("name", StringColumn),
            SelectParameter("amount", LongColumn),
            SelectParameter("source", StringColumn),
            SelectParameter("timestamp", LongColumn),
        )

    /**
     * The type is stored as its Long value rather than as the enum.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", LongValue(userId)),
        EventParam("type", LongValue(type.value)),
        EventParam("name", StringValue(name)),
        EventParam("amount", LongValue(amount)),
        EventParam("source", StringValue(source)),
        EventParam("timestamp", LongValue(timestamp)),
    )

    /**
     * type is a val, so a "type" param is matched in the list but never written back. userId,
     * name, amount, source and timestamp are rewritten, and each value must already have the
     * matching ParamValue subtype, or its cast throws.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val elements = toList()

        // copy every changed value onto the param with the same name
        for(e in eventParams) {
            elements.firstOrNull { it.name == e.name && it.value != e.value }?.apply { value = e.value }
        }
        containsName(elements, "userId")?.run { userId = (value as LongValue).value }
        // The qualifier is needed because, inside run, a bare name would resolve to the
        // EventParam's name.
        containsName(elements, "name")?.run { this@CurrencyAccrualEvent.name = (value as StringValue).value }
        containsName(elements, "amount")?.run { amount = (value as LongValue).value }
        containsName(elements, "source")?.run { source = (value as StringValue).value }
        containsName(elements, "timestamp")?.run { timestamp = (value as LongValue).value }
    }

    /**
     * Leaves out idKey and timestamp, so two unequal rows can print the same text.
     */
    override fun toString(): String =
        "\t\t \n\tuserId:$userId\n\ttype:$type\n\tname:$name\n\tamount:$amount\n\tsource:$source"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurrencyAccrualEvent) return false

        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (amount != other.amount) return false
        if (source != other.source) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    companion object
}
