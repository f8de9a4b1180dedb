package storage.query

/**
 * Column kind of a Long that may be null (DbValue.NullableLongValue); holds no state of its own.
 */
object NullableLongColumn: ColumnType()
