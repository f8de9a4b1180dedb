package com.devtodev.analytics.internal.services

import com.devtodev.analytics.internal.domain.User

/**
 * Packs the waiting events into reports and sends them to the backend.
 */
internal interface IReportService {
    fun sendBufferedEvents()
    fun removeInactiveUsers(users: List<User>)
    fun removeAllReports()
}
