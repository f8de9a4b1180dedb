/*
 * A user row in the SDK's storage: each field maps to one column, toList gives the values to
 * write, and updateData takes values read back. modelColumnsTypes and toList name the same seven
 * columns in the same order, and only the column list has "_id". A new field needs adding to all
 * three members with matching column and value kinds.
 */
package com.devtodev.analytics.internal.domain

import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName
import storage.query.BooleanColumn
import storage.query.DbValue
import storage.query.IntColumn
import storage.query.LongColumn
import storage.query.NullableLongColumn
import storage.query.NullableStringColumn
import storage.query.SelectParameter

/**
 * One user of the app as the SDK keeps it: the id the app gave ("" is the default user), the
 * current session (its start time), when its activity last stopped, its level, the id
 * identification gave, and whether it is the active user.
 */
class User(
    override var idKey: Long = -1L,
    var userId: String? = "",
    var sessionId: Long? = null,
    var lastActivityTime: Long? = null,
    var level: Int = 0,
    var devtodevId: Long? = null,
    var isActive: Boolean = false,
    var resourceAggregation: Boolean = false
) : DbModel() {
    /**
     * Built anew on each read; nullable columns match the nullable fields, while level, isActive
     * and resourceAggregation use non-null column types.
     */
    override val modelColumnsTypes: List<SelectParameter>
        get() = listOf(
            SelectParameter("_id", LongColumn),
            SelectParameter("userId", NullableStringColumn),
            SelectParameter("sessionId", NullableLongColumn),
            SelectParameter("lastActivityTime", NullableLongColumn),
            SelectParameter("level", IntColumn),
            SelectParameter("devtodevId", NullableLongColumn),
            SelectParameter("isActive", BooleanColumn),
            SelectParameter("resourceAggregation", BooleanColumn)
        )

    /**
     * "_id" is left out; idKey is kept apart from the values written.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", DbValue.NullableStringValue(userId)),
        EventParam("sessionId", DbValue.NullableLongValue(sessionId)),
        EventParam("lastActivityTime", DbValue.NullableLongValue(lastActivityTime)),
        EventParam("level", DbValue.IntValue(level)),
        EventParam("devtodevId", DbValue.NullableLongValue(devtodevId)),
        EventParam("isActive", DbValue.BooleanValue(isActive)),
        EventParam("resourceAggregation", DbValue.BooleanValue(resourceAggregation))
    )

    /**
     * Sets only the fields whose names appear in eventParams, and the others keep their current
     * values. A param with a matching name but another DbValue kind makes the cast throw
     * ClassCastException.
     */
    override fun updateData(eventParams: List<EventParam>) {
        // A null userId read back is kept as null, even though the default is "".
        containsName(eventParams, "userId")?.let { userId = (it.value as DbValue.NullableStringValue).value }
        containsName(eventParams, "sessionId")?.let { sessionId = (it.value as DbValue.NullableLongValue).value }
        containsName(eventParams, "lastActivityTime")?.let {
            lastActivityTime = (it.value as DbValue.NullableLongValue).value
        }
        containsName(eventParams, "level")?.let { level = (it.value as DbValue.IntValue).value }
        containsName(eventParams, "devtodevId")?.let { devtodevId = (it.value as DbValue.NullableLongValue).value }
        containsName(eventParams, "isActive")?.let { isActive = (it.value as DbValue.BooleanValue).value }
        containsName(eventParams, "resourceAggregation")?.let {
            resourceAggregation = (it.value as DbValue.BooleanValue).value
        }
    }
}
