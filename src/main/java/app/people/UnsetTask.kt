/*
 * Queued task that normalizes a list of profile keys and asks the people service to unset them. If
 * no service is set, it reports an uninitialized SDK instead.
 */
package app.people

import app.analytics.models.ProfileField
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.validator.PeopleValidatorRules

/** Unsets the given profile keys, mapping reserved keys to their canonical names. */
internal class UnsetTask(
    private val peopleService: PeopleService,
    private val keys: List<String>
) : () -> Unit {
    override fun invoke() {
        peopleService.peopleService?.let { service ->
            val result = mutableListOf<String>()
            // Keys are mapped in order. One matching a ProfileField key, ignoring case, becomes
            // that field's exact key, other keys pass unchanged, and duplicates are kept.
            keys.forEach {
                val reservedKey = ProfileField.values().find { key ->
                    key.key.equals(it, true)
                }
                when (reservedKey) {
                    null -> result.add(it)
                    else -> result.add(reservedKey.key)
                }
            }
            // The whole list goes through validateUnset once, and its result goes straight to
            // service.unset.
            service.unset(PeopleValidatorRules.validateUnset("unset", result))
        } ?: Core.analyticsProxy.callNotInitializedMethodError("unset")
    }
}
