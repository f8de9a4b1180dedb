package app.people

import app.analytics.models.BooleanValue
import com.devtodev.analytics.internal.core.Core

/** Increments a profile value by a [BooleanValue]. */
internal class IncrementEnumTask(
    private val peopleService: PeopleService,
    private val key: String,
    private val value: BooleanValue
) : () -> Unit {
    override fun invoke() {
        // Read once, so the null check and the increment use the same instance.
        val cursor = peopleService.peopleService
        if (cursor == null) {
            // Reported as "increment", the same name the LongValue variant uses.
            Core.analyticsProxy.callNotInitializedMethodError("increment")
        } else {
            peopleService.prepareParameter(key, value, "increment")?.let { parameter ->
                cursor.increment(parameter.key, parameter.peopleParameter)
            }
        }
    }
}
