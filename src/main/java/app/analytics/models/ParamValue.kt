package app.analytics.models

import com.devtodev.analytics.external.people.DTDGender

/**
 * A user-profile value of one of the kinds the profile stores. Data classes, so maps of values
 * compare by content.
 */
sealed class ParamValue

data class StringValue(val value: String) : ParamValue()

data class LongValue(val value: Long) : ParamValue()

data class GenderValue(val value: DTDGender) : ParamValue()

data class BoolValue(val value: Boolean) : ParamValue()

/** A fractional number: parseParams and toDouble build it from Doubles. */
data class DoubleValue(val value: Double) : ParamValue()

/** An explicit null; every instance equals every other. */
class NullValue : ParamValue() {
    override fun equals(other: Any?): Boolean = other is NullValue

    override fun hashCode(): Int = 0

    override fun toString(): String = "NullValue()"
}
