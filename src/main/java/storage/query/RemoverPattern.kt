package storage.query

/**
 * How a selection compares a column with its argument; `comparison` is the SQL text appended
 * after the column name.
 */
enum class RemoverPattern(val comparison: String) {
    Equal(" = ?")
}
