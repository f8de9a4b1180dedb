package com.devtodev.analytics.internal.storage

import storage.query.DbValue

/**
 * One named column value of a stored row.
 */
class EventParam(val name: String, var value: DbValue)

/** The first param of the list with this column name, or null. */
fun containsName(list: List<EventParam>, name: String): EventParam? =
    list.firstOrNull { it.name == name }
