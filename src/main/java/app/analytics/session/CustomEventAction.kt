/*
 * A deferred action that logs a custom event. If the owner has no actions, it reports
 * "customEvent" and stops. Otherwise it validates the name and params and sends the validated
 * event, unless the name is excluded under "ce".
 */
package app.analytics.session

import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class CustomEventAction(
    private val owner: AnalyticsCore,
    private val eventName: String,
    private val parameters: DTDCustomEventParameters
) : () -> Unit {

    override fun invoke() {
        val actions = owner.actions
        if (actions == null) {
            owner.callNotInitializedMethodError("customEvent")
            return
        }

        // Unlike the progression actions, the params are passed to validation without cloning.
        val event = ValidatorRules.validateCustomEvent(eventName, parameters.params)
        if (event != null && !Validator.isExcluded("ce", eventName)) {
            // The name and params sent are those returned by validation, not the original
            // arguments.
            actions.sendCustomEvent(event.name, event.params)
        }
    }
}
