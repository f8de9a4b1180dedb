/*
 * Each validate method runs the event name through isValidName, passing its own public method name
 * for the warning text. It gives back either a result holding the name and payload or, for a
 * start, the parameters alone. The params and parameters are passed on without any check here.
 */
package com.devtodev.analytics.internal.validator

import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.logger.Logger

/**
 * Checks what the app passes to the custom and progression events; a refused call is logged
 * and gives null.
 */
internal object ValidatorRules {
    class ValidCustomEvent(val name: String, val params: Map<String, Any>)

    class ValidFinishProgressionEvent(val eventName: String, val parameters: DTDFinishProgressionEventParameters)

    fun validateCustomEvent(eventName: String, params: Map<String, Any>): ValidCustomEvent? =
        if (isValidName("customEvent", eventName)) ValidCustomEvent(eventName, params) else null

    /**
     * Returns the parameters themselves, as there is no wrapper type for a started progression.
     */
    fun validateStartProgressionEvent(
        eventName: String,
        parameters: DTDStartProgressionEventParameters
    ): DTDStartProgressionEventParameters? =
        if (isValidName("startProgressionEvent", eventName)) parameters else null

    fun validateFinishProgressionEvent(
        eventName: String,
        parameters: DTDFinishProgressionEventParameters
    ): ValidFinishProgressionEvent? =
        if (isValidName("finishProgressionEvent", eventName)) ValidFinishProgressionEvent(eventName, parameters) else null

    private fun isValidName(methodName: String, eventName: String): Boolean {
        // isBlank refuses whitespace-only names such as " " as well as "".
        if (eventName.isBlank()) {
            Logger.warning("In the $methodName method the event name is empty! The event is not sent.")
            return false
        }
        return true
    }
}
