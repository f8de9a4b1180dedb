package storage.query

/**
 * Singleton option for ascending order; holds no state of its own.
 */
object SortAscending: SortOrder()
