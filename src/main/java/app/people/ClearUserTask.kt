package app.people

import com.devtodev.analytics.internal.core.Core

/** Clears the current user, or reports that the SDK is not initialized. */
internal class ClearUserTask(private val peopleService: PeopleService) : () -> Unit {
    override fun invoke() {
        // The error is reported only when the service is null.
        peopleService.peopleService?.clearUser()
            ?: Core.analyticsProxy.callNotInitializedMethodError("clearUser")
    }
}
