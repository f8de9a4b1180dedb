package storage.query

/**
 * Pairs a column name with its ColumnType.
 */
data class SelectParameter(val columnName: String, val columnType: ColumnType)
