package storage.query

/**
 * Column kind of a Boolean (DbValue.BooleanValue); holds no state of its own.
 */
object BooleanColumn: ColumnType()
