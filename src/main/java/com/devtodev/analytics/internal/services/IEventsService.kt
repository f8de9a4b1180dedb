package com.devtodev.analytics.internal.services

import app.analytics.sdk.core.model.events.Event
import com.devtodev.analytics.internal.domain.User

/**
 * Events waiting to be sent, kept per user.
 */
internal interface IEventsService {
    fun addEvent(event: Event)
    fun addEvent(event: Event, user: User)
    fun removeInactiveUsers(users: List<User>)
    fun removeAllEvents()
}
