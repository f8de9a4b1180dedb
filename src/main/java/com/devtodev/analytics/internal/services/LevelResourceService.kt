package com.devtodev.analytics.internal.services

import app.analytics.sdk.core.model.events.LongParams
import app.storage.accrual.ResourceEvent
import app.storage.accrual.ResourceType
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.Storage
import storage.query.DbValue

/**
 * Keeps the resources the active user spends, earns and buys on its level as ResourceEvent rows,
 * summed per resource name for the level-up event.
 */
internal class LevelResourceService(
    private val storage: Storage,
    private val userService: UserService,
    private val projectService: IProjectService
) : ILevelResourceService {

    override fun addLevelResource(resource: ResourceEvent) {
        // Nothing made while tracking is off is kept, so none of it is sent once it is on again.
        if (!projectService.trackingAvailable) return
        resource.userId = userService.activeUser.idKey
        storage.insert(resource)
    }

    /** The sums of one type, or null when there are none. */
    private fun sums(type: ResourceType): LongParams? {
        val userId = userService.activeUser.idKey
        // Only name and amount are read back from a row, so user and type come with the model.
        val rows = storage.select(
            { ResourceEvent(-1, userId, type, "", 0) },
            listOf(EventParam("userId", DbValue.LongValue(userId)), EventParam("type", DbValue.LongValue(type.value)))
        )
        return if (rows.isEmpty()) null else LongParams(rows.groupBy { it.name }.mapValues { (_, r) -> r.sumOf { it.amount } })
    }

    override fun getSpendResources(): LongParams? = sums(ResourceType.Spent)

    override fun getEarnedResources(): LongParams? = sums(ResourceType.Earned)

    override fun getBoughtResources(): LongParams? = sums(ResourceType.Bought)

    override fun removeResourcesForActiveUser() = remove(userService.activeUser.idKey)

    override fun removeInactiveUsers(users: List<User>) = users.forEach { remove(it.idKey) }

    override fun removeAllResources() = storage.delete({ ResourceEvent(-1, -1, ResourceType.Spent, "", 0) })

    private fun remove(userId: Long) = storage.delete(
        { ResourceEvent(-1, userId, ResourceType.Spent, "", 0) },
        listOf(EventParam("userId", DbValue.LongValue(userId)))
    )
}
