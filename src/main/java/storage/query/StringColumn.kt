package storage.query

/**
 * Column kind of a String (DbValue.StringValue); holds no state of its own.
 */
object StringColumn: ColumnType()
