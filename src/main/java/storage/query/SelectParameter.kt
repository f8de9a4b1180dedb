package storage.query

/**
 * Pairs a column name with the SortOrder applied to it.
 */
data class SelectParameter(val columnName: String, val columnType: SortOrder)
