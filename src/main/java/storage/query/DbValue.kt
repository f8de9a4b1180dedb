package storage.query

/**
 * Typed column values; OrNull variants allow a missing value.
 */
sealed class DbValue {
    data class Boolean(val aBoolean: kotlin.Boolean) : DbValue()
    data class Double(var aDouble: kotlin.Double = 0.0) : DbValue()
    data class DoubleOrNull(var aDouble: kotlin.Double? = null) : DbValue()
    data class Int(val anInt: kotlin.Int) : DbValue()
    data class IntOrNull(var anInt: kotlin.Int? = null) : DbValue()
    data class Long(val aLong: kotlin.Long) : DbValue()
    data class LongOrNull(val aLong: kotlin.Long?) : DbValue()
    data class String(val string: kotlin.String) : DbValue()
    data class StringOrNull(val string: kotlin.String?) : DbValue()
}
