package storage.query

/**
 * Column kind of a Long (DbValue.LongValue); holds no state of its own.
 */
object LongColumn: ColumnType()
