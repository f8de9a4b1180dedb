package com.devtodev.analytics.internal.backend

/** The ids a report goes with; devtodevId is 0 until identification gives one. */
data class Identifiers(val deviceIdentifier: String, val devtodevId: Long, val userId: String)
