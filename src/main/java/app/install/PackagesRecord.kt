/*
 * Persists a user's package list as a database row and also acts as an Event whose JSON wraps each
 * AppInfo in a "packages" array. toList exposes the userId, packagesJson and uuid columns as
 * EventParams. updateData writes incoming values into that list and copies them back into the
 * fields. The json getter reads only the in-memory packages list, never the stored packagesJson
 * string.
 */
package app.install

import analytics.convert.appInfoToJson
import app.analytics.sdk.core.model.events.Event
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName
import org.json.JSONArray
import org.json.JSONObject
import storage.query.DbValue
import storage.query.LongColumn
import storage.query.NullableStringColumn
import storage.query.SelectParameter
import storage.query.StringColumn
import java.util.UUID

class PackagesRecord(

    override var idKey: Long = -1L,
    var userId: Long = -1,
    var packagesJson: String? = null,
    val packages: List<AppInfo>,
    var uuid: String = UUID.randomUUID().toString()

) : DbModel(), Event {

    override val code: String
        get() = ""

    override val json: String
        get() {

            val jsonArray = JSONArray()
            for (appInfo in packages) {
                val jsonAppInfo = appInfo.appInfoToJson()
                jsonArray.put(jsonAppInfo)
            }

            val json = JSONObject()

            json.accumulate("packages", jsonArray)

            return json.toString()
        }

    var tableName: String? = null
    var identifiers: Identifiers? = null

    /**
     * Lists _id as well as the three columns that toList and updateData handle.
     */
    override val modelColumnsTypes: List<SelectParameter>
        get() = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("userId", LongColumn),
            SelectParameter("packagesJson", NullableStringColumn),
            SelectParameter("uuid", StringColumn)
        )

    override fun updateData(eventParams: List<EventParam>) {
        val columns = toList()

        for (eventParam in eventParams) {
            // Only a same-named column whose value differs is overwritten, and unknown names are
            // ignored; for example userId=LongValue(5) replaces the default -1, and userId then
            // reads back as 5.
            val r = columns.find { it.name == eventParam.name && it.value != eventParam.value }

            if (r != null) {
                r.value = eventParam.value
            }
        }

        val userIdParam = containsName(columns, "userId")
        if (userIdParam != null) {
            // Each cast throws ClassCastException if the param of that name carries a DbValue
            // subtype other than the column's own.
            userId = (userIdParam.value as DbValue.LongValue).value
        }

        val packagesJsonParam = containsName(columns, "packagesJson")
        if (packagesJsonParam != null) {
            packagesJson = (packagesJsonParam.value as DbValue.NullableStringValue).value
        }

        val uuidParam = containsName(columns, "uuid")
        if (uuidParam != null) {
            uuid = (uuidParam.value as DbValue.StringValue).value
        }
    }

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam(
                name = "userId",
                value = DbValue.LongValue(userId)
            ),
            EventParam(
                name = "packagesJson",
                value = DbValue.NullableStringValue(packagesJson)
            ),
            EventParam(
                name = "uuid",
                value = DbValue.StringValue(uuid)
            ),
        )
    }

    companion object
}
