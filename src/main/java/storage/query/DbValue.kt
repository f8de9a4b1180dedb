/*
 * Wraps column values in typed variants so callers can branch on the exact type with when, and
 * data class equality compares the wrapped value.
 */
package storage.query

/**
 * Typed column values; Nullable variants allow a missing value.
 */
sealed class DbValue {
    data class BooleanValue(val value: kotlin.Boolean) : DbValue()
    /**
     * Unlike most variants, DoubleValue, NullableDoubleValue and NullableIntValue hold var values
     * that can be reassigned after creation.
     */
    data class DoubleValue(var value: kotlin.Double = 0.0) : DbValue()
    data class NullableDoubleValue(var value: kotlin.Double? = null) : DbValue()
    data class IntValue(val value: kotlin.Int) : DbValue()
    data class NullableIntValue(var value: kotlin.Int? = null) : DbValue()
    data class LongValue(val value: kotlin.Long) : DbValue()
    data class NullableLongValue(val value: kotlin.Long?) : DbValue()
    data class StringValue(val value: kotlin.String) : DbValue()
    data class NullableStringValue(val value: kotlin.String?) : DbValue()
}
