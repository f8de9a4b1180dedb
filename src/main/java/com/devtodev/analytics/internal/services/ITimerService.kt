package com.devtodev.analytics.internal.services

/**
 * Sends the waiting events at the config's interval while the activity runs.
 */
internal interface ITimerService {
    fun startTimers()
    fun stopTimers()
}
