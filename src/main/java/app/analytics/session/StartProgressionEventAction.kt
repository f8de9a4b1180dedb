/*
 * A deferred action, run as a no-argument function, that starts a progression event. It first
 * checks that the owner has actions, reporting "startProgressionEvent" if not. It then validates a
 * clone of the parameters and forwards the result unless the event name is excluded under "pe".
 */
package app.analytics.session

import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class StartProgressionEventAction(
    private val owner: AnalyticsCore,
    private val parameters: DTDStartProgressionEventParameters,
    private val eventName: String
) : () -> Unit {

    override fun invoke() {
        val actions = owner.actions
        // With no actions, the owner reports the call by name and nothing is validated or sent.
        if (actions == null) {
            owner.callNotInitializedMethodError("startProgressionEvent")
            return
        }

        // Validation receives the clone, not the caller's parameters object.
        val clone = parameters.clone()
        val validParameters = ValidatorRules.validateStartProgressionEvent(eventName, clone)
        if (validParameters != null && !Validator.isExcluded("pe", eventName)) {
            actions.startProgressionEvent(eventName, validParameters)
        }
    }
}
