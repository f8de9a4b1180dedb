package storage.query

/**
 * Singleton option for applying no ordering; holds no state.
 */
object SortNone: SortOrder()
