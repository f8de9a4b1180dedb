package com.devtodev.analytics.internal.services

import app.location.Location
import com.devtodev.analytics.internal.domain.User

/**
 * The app's users, the active one among them, and what each keeps: level, progression location
 * and tutorial steps.
 */
internal interface IUserService {
    fun getAllUsers(): List<User>
    fun getActiveUserId(): String?
    fun isDefaultUser(): Boolean
    fun activateUser(userId: String)
    fun replaceUserId(fromUser: User, toUserId: String)
    fun removeInactiveUsers(users: List<User>)
    fun getUserLevel(): Int
    fun setUserLevel(level: Int)
    fun hasBackendIds(): Boolean
    fun getLocation(): Location?
    fun activateLocation(location: Location)
    fun clearLocation()
    fun isTutorialStepMarked(step: Int): Boolean
    fun markTutorialStep(step: Int)
    fun resourceAggregation(aggregated: Boolean)
}
