package com.devtodev.analytics.internal.services

import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * While the activity runs, queues the sending of the waiting events at the config's interval.
 */
internal class TimerService(
    private val projectService: ProjectService,
    private val sendBufferedEvents: () -> Unit
) : ITimerService {
    private var timer: Timer? = null

    override fun startTimers() {
        if (timer != null) return
        val interval = projectService.config.sendingInterval
        timer = fixedRateTimer("analytics-sending", daemon = true, initialDelay = interval, period = interval) {
            sendBufferedEvents()
        }
    }

    override fun stopTimers() {
        timer?.cancel()
        timer = null
    }
}
