/*
 * Builds push token, receive and open events and adds each one to the events service. After each
 * event it calls sendBufferedEvents on the analytics proxy, so every push call triggers a send of
 * the buffer. The context parameter is accepted but not kept.
 */
package app.push

import android.content.Context
import app.event.PushEvent
import app.event.PushReceiveEvent
import app.event.PushTokenEvent
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.core.ServicesFactory
import com.devtodev.analytics.internal.services.IEventsService

/** Real [PushSink]: records push events in the events service. */
internal class PushEventService(
    servicesFactory: ServicesFactory,
    @Suppress("UNUSED_PARAMETER") context: Context
) : PushSink {

    /**
     * Read from the factory once, at construction, and reused for every event.
     */
    private val eventsService: IEventsService = servicesFactory.eventsService

    override fun pushToken(token: String, advertisingSDK: Boolean) {
        // A token event is stamped with the current wall-clock time, while receive and open events
        // use the tick passed in by the caller.
        val event = PushTokenEvent("pt", System.currentTimeMillis(), token, advertisingSDK)
        eventsService.addEvent(event)
        Core.analyticsProxy.sendBufferedEvents()
    }

    override fun pushReceive(pushReceiveTick: Long, pushId: Int) {
        val event = PushReceiveEvent("pr", pushReceiveTick, pushId)
        eventsService.addEvent(event)
        Core.analyticsProxy.sendBufferedEvents()
    }

    override fun pushOpened(eventTick: Long, pushId: Int, pushButtonId: String?) {
        // The open event's last argument is always null here.
        val event = PushEvent("po", eventTick, pushId, pushButtonId, null)
        eventsService.addEvent(event)
        Core.analyticsProxy.sendBufferedEvents()
    }
}
