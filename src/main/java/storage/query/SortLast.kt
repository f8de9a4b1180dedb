package storage.query

/**
 * Singleton option named Last; holds no state of its own.
 */
object SortLast: SortOrder()
