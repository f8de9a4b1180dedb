package storage.query

/**
 * Pairs a column name with the ColumnType applied to it.
 */
data class SelectParameter(val columnName: String, val columnType: ColumnType)
