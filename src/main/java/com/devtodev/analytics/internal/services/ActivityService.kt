package com.devtodev.analytics.internal.services

/**
 * The active user's session. A new session begins when the user has none yet, or when its last
 * activity stopped longer ago than the config's session timeout; the session id is its start
 * time.
 */
internal class ActivityService(
    private val userService: UserService,
    private val projectService: ProjectService
) : IActivityService {
    private var activityStart: Long? = null

    override val sessionId: Long?
        get() = userService.activeUser.sessionId

    override fun isActive(): Boolean = activityStart != null

    override fun startActivity(): Boolean {
        val now = System.currentTimeMillis()
        activityStart = now
        val user = userService.activeUser
        val lastActivity = user.lastActivityTime
        val newSession = user.sessionId == null || lastActivity == null ||
            now - lastActivity > projectService.config.sessionTimeout
        if (newSession) {
            user.sessionId = now
            userService.update(user)
        }
        return newSession
    }

    override fun stopActivity(): Long? {
        val start = activityStart ?: return null
        activityStart = null
        val now = System.currentTimeMillis()
        val user = userService.activeUser
        user.lastActivityTime = now
        userService.update(user)
        return (now - start) / 1000
    }
}
