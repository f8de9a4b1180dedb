package storage.query

/**
 * Singleton option named First; holds no state of its own.
 */
object SortFirst: SortOrder()
