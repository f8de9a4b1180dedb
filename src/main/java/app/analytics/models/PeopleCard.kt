/*
 * Stores one user's property card as a database row. The column list, toList and updateData map
 * between the row and the card's fields. toList writes the "json" column from the properties map,
 * not from the json string, and stores changedKeys as JSON array text. updateData merges incoming
 * params over the toList output and then assigns every field back from the merged list, parsing
 * changedKeys from its array text.
 */
package app.analytics.models

import analytics.convert.toJsonArrayString
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName
import org.json.JSONArray
import storage.query.BooleanColumn
import storage.query.DbValue
import storage.query.LongColumn
import storage.query.SelectParameter
import storage.query.StringColumn

class PeopleCard(
    override var idKey: Long = -1L,
    var userId: Long = -1L,
    var json: String = "",
    var properties: Map<String, ParamValue> = mutableMapOf(),
    var changedKeys: List<String> = mutableListOf<String>(),
    var updated: Boolean = false,
    var cleared: Boolean = false,

    ) : DbModel() {

    /**
     * The "_id" column is read here but never written by toList, so the row id comes only from
     * idKey.
     */
    override val modelColumnsTypes: List<SelectParameter>
        get() {
            return listOf(
                SelectParameter("_id", LongColumn),
                SelectParameter("userId", LongColumn),
                SelectParameter("json", StringColumn),
                SelectParameter("changedKeys", StringColumn),
                SelectParameter("updated", BooleanColumn),
                SelectParameter("cleared", BooleanColumn)
            )
        }


    override fun toList(): List<EventParam> {
        // The keys become JSON array text, so a list of a and b is stored as ["a","b"].
        val changedKeys = JSONArray()
        for (key in this.changedKeys) {
            changedKeys.put(key)
        }
        val changedKeysJson = changedKeys.toString()

        return listOf(
            EventParam("userId", DbValue.LongValue(userId)),
            EventParam("json", DbValue.StringValue(properties.toJsonArrayString())),
            EventParam("changedKeys", DbValue.StringValue(changedKeysJson)),
            EventParam("updated", DbValue.BooleanValue(updated)),
            EventParam("cleared", DbValue.BooleanValue(cleared))
        )
    }

    /**
     * The toList output is the base, so any column missing from eventParams keeps its current
     * value, except json, which then takes the serialized properties.
     */
    override fun updateData(eventParams: List<EventParam>) {

        val params = this.toList()
        // Only the first param with a matching name and a different value is overwritten, and
        // incoming names that match no column are ignored.
        eventParams.forEach { eventParam ->
            params.firstOrNull { it.name == eventParam.name && it.value != eventParam.value }
                ?.also { it.value = eventParam.value }
        }

        containsName(params, "userId")?.also {
            // The casts assume each column carries its declared DbValue type; any other type
            // throws ClassCastException.
            userId = (it.value as DbValue.LongValue).value
        }
        containsName(params, "json")?.also {
            json = (it.value as DbValue.StringValue).value
        }
        containsName(params, "changedKeys")?.also {
            // Text that is not a JSON array makes this throw JSONException, and "[]" gives an
            // empty list.
            val keys = JSONArray((it.value as DbValue.StringValue).value)
            changedKeys = (0 until keys.length()).map { i -> keys.getString(i) }
        }
        containsName(params, "updated")?.also {
            updated = (it.value as DbValue.BooleanValue).value
        }
        containsName(params, "cleared")?.also {
            cleared = (it.value as DbValue.BooleanValue).value
        }
    }

    override fun toString(): String {
        return "PeopleCard(idKey=$idKey, userId=$userId, json=$json, properties=$properties, changedKeys=$changedKeys, updated=$updated, cleared=$cleared)"
    }

    companion object {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleCard) return false

        // Unlike the events, equality here includes the row id and both the json string and the
        // properties map.
        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (json != other.json) return false
        if (properties != other.properties) return false
        if (changedKeys != other.changedKeys) return false
        if (updated != other.updated) return false
        if (cleared != other.cleared) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + json.hashCode()
        result = 31 * result + properties.hashCode()
        result = 31 * result + changedKeys.hashCode()
        result = 31 * result + (if (updated) 1 else 0)
        result = 31 * result + (if (cleared) 1 else 0)
        return result
    }
}
