package storage.query

/**
 * Singleton option for descending order; holds no state of its own.
 */
object SortDescending: SortOrder()
