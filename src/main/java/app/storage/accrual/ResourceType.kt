/*
 * Lists the kinds of resource movement, each with the Long code stored in the type column.
 */
package app.storage.accrual

enum class ResourceType(val value: Long) {
    Earned(0),
    Bought(1),
    Spent(2);

    companion object
}
