package com.devtodev.analytics.internal.services

import app.analytics.sdk.core.model.events.Event
import com.devtodev.analytics.internal.domain.User

/**
 * Keeps each user's events in memory until the report service takes them; while tracking is
 * off no event is kept.
 */
internal class EventsService(
    private val userService: UserService,
    private val projectService: IProjectService
) : IEventsService {
    private val events = mutableMapOf<Long, MutableList<Event>>()

    override fun addEvent(event: Event) = addEvent(event, userService.activeUser)

    override fun addEvent(event: Event, user: User) {
        if (!projectService.trackingAvailable) return
        events.getOrPut(user.idKey) { mutableListOf() }.add(event)
    }

    /** Removes and gives the waiting events, per user row id. */
    fun takeEvents(): Map<Long, List<Event>> = events.toMap().also { events.clear() }

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach { events.remove(it.idKey) }
    }

    override fun removeAllEvents() = events.clear()
}
