package com.devtodev.analytics.internal.queue

import java.util.concurrent.Executors

/**
 * Runs the calls that come in from the app on one background thread, one after another, in the
 * order they were made.
 */
internal object QueueManager {
    private val incoming = Executors.newSingleThreadExecutor()

    fun runIncoming(block: () -> Unit) {
        incoming.execute(block)
    }
}
