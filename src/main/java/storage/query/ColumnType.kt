package storage.query

/**
 * Closed set of column kinds, one for each DbValue a row's column holds; each kind is a singleton object.
 */
sealed class ColumnType()
