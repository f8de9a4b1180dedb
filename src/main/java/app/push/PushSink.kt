package app.push

/**
 * Sink for push notification events. Implemented by [PushEventService] and by [PushQueue],
 * which queues each call for its delegate.
 */
internal interface PushSink {
    /**
     * The advertisingSDK flag is passed on unchanged with the token.
     */
    fun pushToken(token: String, advertisingSDK: Boolean)
    fun pushReceive(pushReceiveTick: Long, pushId: Int)
    /**
     * The button id is null when no action button was involved.
     */
    fun pushOpened(eventTick: Long, pushId: Int, pushButtonId: String?)
}
