package com.devtodev.analytics.external.analytics

/**
 * How a currency accrual was got; `value` matches ResourceType's Earned and Bought codes.
 */
enum class DTDAccrualType(val value: Long) {
    Earned(0),
    Bought(1)
}

// Throws NoSuchElementException for a value no case has, like ResourceType's lookup.
fun getAccrualType(value: Long): DTDAccrualType = DTDAccrualType.values().first { it.value == value }
