package storage.query

/**
 * Closed set of ordering choices; each option is a singleton object.
 */
sealed class SortOrder()
