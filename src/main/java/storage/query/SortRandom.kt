package storage.query

/**
 * Singleton option for random ordering; holds no state of its own.
 */
object SortRandom: SortOrder()
