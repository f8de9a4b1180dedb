/*
 * Entry point for user profile operations. Each public call except prepareParameter is placed on
 * the incoming queue through QueueManager.runIncoming, and it runs against the IPeopleService in
 * peopleService once that field is set. A key that matches a ProfileField key, ignoring case, is
 * replaced by that field's exact key, and its value type is checked before general validation.
 * Increment, unset and clearUser go through separate task classes, which read peopleService back
 * from this object when they run.
 */
package app.people

import app.analytics.models.DoubleValue
import app.analytics.models.LongValue
import app.analytics.models.ParamValue
import app.analytics.models.ProfileField
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.services.IPeopleService
import com.devtodev.analytics.internal.validator.PeopleValidatorRules
import com.devtodev.analytics.internal.validator.Validator

internal class PeopleService {
    /**
     * Never assigned in this class. Queued work reads it when it runs, not when it was queued.
     */
    var peopleService: IPeopleService? = null

    /** Validates and sets a value without reserved-key mapping; does nothing before initialization. */
    fun setValueDirect(key: String, value: ParamValue, methodName: String) {
        QueueManager.runIncoming {
            peopleService?.let { service ->
                PeopleValidatorRules.validateSet(methodName, key, value)?.let { parameter ->
                    service.setValue(parameter.key, parameter.peopleParameter)
                }
            }
        }
    }

    /**
     * Unlike setValueDirect, a missing service is reported through callNotInitializedMethodError.
     * A reserved key with a value of the wrong type stops the call before validateSet.
     */
    fun setValue(key: String, value: ParamValue, methodName: String) =
        QueueManager.runIncoming {
            peopleService?.let { service ->
                val reservedKey = ProfileField.values().find { it.key.equals(key, true) }
                var validatedKey = key
                var passesReserved = true
                if (reservedKey != null) {
                    validatedKey = reservedKey.key
                    passesReserved = PeopleValidatorRules.validateReservedValueType(reservedKey, value)
                }
                if (passesReserved) {
                    PeopleValidatorRules.validateSet(methodName, validatedKey, value)
                        ?.let { parameter ->
                            service.setValue(parameter.key, parameter.peopleParameter)
                        }
                }
            } ?: Core.analyticsProxy.callNotInitializedMethodError(methodName)
        }

    /**
     * The handler gets null, with no error logged, when the service is not set or validateKey
     * returns null. Otherwise it is passed on to service.getValue.
     */
    fun getValue(key: String, handler: (ParamValue?) -> Unit) =
        QueueManager.runIncoming {
            peopleService?.let { service ->
                val reservedKey = ProfileField.values().find { it.key.equals(key, true) }
                val processedKey = reservedKey?.key ?: key
                PeopleValidatorRules.validateKey("getValue", processedKey)?.let {
                    service.getValue(it, handler)
                } ?: handler(null)
            } ?: handler(null)
        }

    /**
     * These calls queue task objects rather than lambdas, and each task checks peopleService
     * itself when the queue runs it.
     */
    fun clearUser() = QueueManager.runIncoming(ClearUserTask(this))

    fun increment(key: String, value: LongValue) = QueueManager.runIncoming(IncrementTask(this, key, value))

    fun increment(key: String, value: DoubleValue) = QueueManager.runIncoming(IncrementDoubleTask(this, key, value))

    fun unset(keys: List<String>) = QueueManager.runIncoming(UnsetTask(this, keys))

    /** Maps reserved keys, validates the value and drops excluded keys. */
    fun prepareParameter(
        key: String,
        value: ParamValue,
        methodName: String
    ): PeopleValidatorRules.ValidPeopleParameter? {
        val reservedKey = ProfileField.values().find { it.key.equals(key, true) }
        // A reserved key whose value has the wrong type becomes null here, so the method returns
        // null without calling validateSet.
        val validatedKey = when (reservedKey) {
            null -> key
            else -> {
                reservedKey.key.takeIf {
                    PeopleValidatorRules.validateReservedValueType(reservedKey, value)
                }
            }
        }
        return validatedKey?.let {
            val parameter = PeopleValidatorRules.validateSet(methodName, it, value)
            // Validation runs even for excluded keys, but its result is dropped when Validator
            // reports the key as excluded under "pe".
            if (!Validator.isExcluded("pe", it)) parameter else null
        }
    }
}
