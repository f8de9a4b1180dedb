/*
 * Contract for recording level resources and clearing them per user or all at once;
 * LevelResourceService keeps them as stored rows.
 */
package com.devtodev.analytics.internal.services

import app.analytics.sdk.core.model.events.LongParams
import app.storage.accrual.ResourceEvent
import com.devtodev.analytics.internal.domain.User

/**
 * Resources spent, earned and bought on the active user's current level.
 */
internal interface ILevelResourceService {
    fun addLevelResource(resource: ResourceEvent)
    /**
     * In LevelResourceService each getter gives null, not an empty sum, when the active user has
     * no row of that type.
     */
    fun getSpendResources(): LongParams?
    fun getEarnedResources(): LongParams?
    fun getBoughtResources(): LongParams?
    fun removeResourcesForActiveUser()
    fun removeInactiveUsers(users: List<User>)
    fun removeAllResources()
}
