/*
 * Queued task that adds a DoubleValue to one user profile field. It first checks that the people
 * service is initialized. It then lets PeopleService.prepareParameter map, validate and filter the
 * key before calling increment.
 */
package app.people

import app.analytics.models.DoubleValue
import com.devtodev.analytics.internal.core.Core

/** Increments a profile value by a [DoubleValue]. */
internal class IncrementDoubleTask(
    private val peopleService: PeopleService,
    private val key: String,
    private val value: DoubleValue
) : () -> Unit {
    override fun invoke() {
        val service = peopleService.peopleService
        if (service == null) {
            Core.analyticsProxy.callNotInitializedMethodError("increment")
        } else {
            // If prepareParameter returns null, the increment is skipped and no error is reported.
            peopleService.prepareParameter(key, value, "increment")?.let { parameter ->
                service.increment(parameter.key, parameter.peopleParameter)
            }
        }
    }
}
