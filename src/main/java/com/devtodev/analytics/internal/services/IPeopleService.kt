package com.devtodev.analytics.internal.services

import app.analytics.models.ParamValue
import com.devtodev.analytics.internal.domain.User

/**
 * The active user's profile: values set, changed and cleared, until they are sent.
 */
internal interface IPeopleService {
    fun setValue(key: String, value: ParamValue)
    fun getValue(key: String, handler: (ParamValue?) -> Unit)
    fun increment(key: String, value: ParamValue)
    fun unset(keys: List<String>)
    fun clearUser()
    fun isNeedToSend(): Boolean
    fun isNeedToClear(): Boolean
    /** Every value when ignoreUpdatedTime, else only the changed ones. */
    fun getParameters(ignoreUpdatedTime: Boolean): Map<String, ParamValue>
    fun removeNulls()
    fun unmarkUpdated()
    fun unmarkCleared()
    fun removeInactiveUsers(users: List<User>)
}
