/*
 * Queued task that adds a LongValue to one user profile field. It reports an uninitialized SDK
 * when no service is set, and otherwise hands the key to prepareParameter.
 */
package app.people

import app.analytics.models.LongValue
import com.devtodev.analytics.internal.core.Core

/** Increments a profile value by a [LongValue]. */
internal class IncrementTask(
    private val peopleService: PeopleService,
    private val key: String,
    private val value: LongValue
) : () -> Unit {
    override fun invoke() {
        val service = peopleService.peopleService
        if (service == null) {
            Core.analyticsProxy.callNotInitializedMethodError("increment")
        } else {
            // A null result from prepareParameter silently skips the increment.
            peopleService.prepareParameter(key, value, "increment")?.let { parameter ->
                service.increment(parameter.key, parameter.peopleParameter)
            }
        }
    }
}
