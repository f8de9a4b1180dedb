/*
 * A deferred action that finishes a progression event. It mirrors the start action: a
 * missing-actions check, validation of a cloned parameters object, and a "pe" exclusion check.
 * Because start and finish share the "pe" key, excluding one name blocks both.
 */
package app.analytics.session

import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.internal.validator.Validator
import com.devtodev.analytics.internal.validator.ValidatorRules

class FinishProgressionEventAction(
    private val owner: AnalyticsCore,
    private val parameters: DTDFinishProgressionEventParameters,
    private val eventName: String
) : () -> Unit {

    override fun invoke() {
        val actions = owner.actions
        // With no actions, the owner reports "finishProgressionEvent" and the method returns
        // before validating.
        if (actions == null) {
            owner.callNotInitializedMethodError("finishProgressionEvent")
            return
        }

        val clone = parameters.clone()
        val finishProgressionEvent = ValidatorRules.validateFinishProgressionEvent(eventName, clone)
        if (finishProgressionEvent != null && !Validator.isExcluded("pe", eventName)) {
            // Validation returns both the name and parameters, and those values are what get
            // forwarded.
            actions.finishProgressionEvent(finishProgressionEvent.eventName, finishProgressionEvent.parameters)
        }
    }
}
