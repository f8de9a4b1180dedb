package com.devtodev.analytics.internal.services

import app.analytics.sdk.core.model.events.LongParams
import app.storage.accrual.CurrencyAccrualEvent
import com.devtodev.analytics.internal.domain.User

/**
 * Currency earned and bought by the active user, kept until it is sent with the level.
 */
internal interface ICurrencyAccrualService {
    /** Amounts per source, then per currency. */
    val earnedResources: Map<String, LongParams>
    val boughtResources: Map<String, LongParams>
    fun addCurrencyAccrual(event: CurrencyAccrualEvent)
    fun isContainsCurrencyAccrual(): Boolean
    fun getLastCreatedTime(user: User): Long?
    fun removeResources(user: User)
    fun removeResourcesForActiveUser()
    fun removeInactiveUsers(users: List<User>)
    fun removeAllResources()
}
