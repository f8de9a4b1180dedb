package com.devtodev.analytics.internal.services

import app.location.Location
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.Storage
import app.analytics.sdk.core.model.events.tutorial.TutorialStepModel
import storage.query.DbValue

/**
 * Keeps the users as User rows; the default user has the empty id and is active until the app
 * names another. The progression location lives only as long as the process.
 */
internal class UserService(private val storage: Storage) : IUserService {
    private var location: Location? = null

    override fun getAllUsers(): List<User> = storage.select({ User() })

    /** The active user's row, made as the default user when there is none yet. */
    val activeUser: User
        get() = getAllUsers().firstOrNull { it.isActive } ?: storage.insert(User(isActive = true))

    fun update(user: User) = storage.update(user)

    override fun getActiveUserId(): String? = activeUser.userId

    override fun isDefaultUser(): Boolean = activeUser.userId == ""

    override fun activateUser(userId: String) {
        val previous = activeUser
        if (previous.userId == userId) return
        previous.isActive = false
        storage.update(previous)
        // A user without a session of its own goes on in the current one; ActivityService
        // begins a new one at its next start, as the user has no last activity yet.
        val user = getAllUsers().firstOrNull { it.userId == userId }
            ?: storage.insert(User(userId = userId))
        user.isActive = true
        if (user.sessionId == null) user.sessionId = previous.sessionId
        storage.update(user)
    }

    override fun replaceUserId(fromUser: User, toUserId: String) {
        // fromUser was read before the caller may have activated it: only the id is rewritten.
        val user = getAllUsers().first { it.idKey == fromUser.idKey }
        user.userId = toUserId
        storage.update(user)
    }

    override fun removeInactiveUsers(users: List<User>) {
        for (user in users) {
            storage.delete({ User() }, listOf(EventParam("_id", DbValue.LongValue(user.idKey))))
            storage.delete({ TutorialStepModel(-1, -1, 0) }, listOf(EventParam("userId", DbValue.LongValue(user.idKey))))
        }
    }

    override fun getUserLevel(): Int = activeUser.level

    override fun setUserLevel(level: Int) {
        val user = activeUser
        user.level = level
        storage.update(user)
    }

    override fun hasBackendIds(): Boolean = activeUser.devtodevId != null

    override fun getLocation(): Location? = location

    override fun activateLocation(location: Location) {
        this.location = location
    }

    override fun clearLocation() {
        location = null
    }

    override fun isTutorialStepMarked(step: Int): Boolean = storage.select(
        { TutorialStepModel(-1, -1, 0) },
        listOf(EventParam("userId", DbValue.LongValue(activeUser.idKey)), EventParam("step", DbValue.IntValue(step)))
    ).isNotEmpty()

    override fun markTutorialStep(step: Int) {
        storage.insert(TutorialStepModel(-1, activeUser.idKey, step))
    }

    override fun resourceAggregation(aggregated: Boolean) {
        val user = activeUser
        user.resourceAggregation = aggregated
        storage.update(user)
    }
}
