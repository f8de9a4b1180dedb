package com.devtodev.analytics.internal.services

/**
 * The active user's session: its id (the time it started) and whether the app is in use.
 */
internal interface IActivityService {
    val sessionId: Long?
    fun isActive(): Boolean
    /** True when a new session begins with this activity. */
    fun startActivity(): Boolean
    /** The activity's length in seconds, or null when none was active. */
    fun stopActivity(): Long?
}
