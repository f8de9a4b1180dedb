package com.devtodev.analytics.external.people

/**
 * The user's gender in the profile; `value` is the number the profile event sends.
 */
enum class DTDGender(val value: Long) {
    Unknown(0),
    Male(1),
    Female(2)
}
