package storage.query

/**
 * Column kind of a String that may be null (DbValue.NullableStringValue); holds no state of its own.
 */
object NullableStringColumn: ColumnType()
