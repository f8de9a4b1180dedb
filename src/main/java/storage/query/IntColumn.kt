package storage.query

/**
 * Column kind of an Int (DbValue.IntValue); holds no state of its own.
 */
object IntColumn: ColumnType()
