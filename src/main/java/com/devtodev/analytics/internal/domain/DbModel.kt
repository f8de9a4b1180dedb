package com.devtodev.analytics.internal.domain

import com.devtodev.analytics.internal.storage.EventParam
import storage.query.SelectParameter

/**
 * A row kept in the SDK's storage: its columns, its values as params, and the way back.
 */
abstract class DbModel {
    /** The row's _id; -1 until it is stored. */
    abstract var idKey: Long

    /** Every column of the row's table, "_id" first. */
    abstract val modelColumnsTypes: List<SelectParameter>

    /** The row's values, without "_id". */
    abstract fun toList(): List<EventParam>

    abstract fun updateData(eventParams: List<EventParam>)
}
