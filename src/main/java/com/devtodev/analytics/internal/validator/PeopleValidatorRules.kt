package com.devtodev.analytics.internal.validator

import app.analytics.models.BoolValue
import app.analytics.models.GenderValue
import app.analytics.models.LongValue
import app.analytics.models.ParamValue
import app.analytics.models.ProfileField
import app.analytics.models.StringValue
import com.devtodev.analytics.internal.logger.Logger

/**
 * Checks the keys and values of the user profile; a refused one is logged and left out.
 */
internal object PeopleValidatorRules {
    class ValidPeopleParameter(val key: String, val peopleParameter: ParamValue)

    fun validateKey(methodName: String, key: String): String? {
        if (key.isBlank()) {
            Logger.warning("In the $methodName method the key is empty! It is ignored.")
            return null
        }
        return key
    }

    fun validateSet(methodName: String, key: String, value: ParamValue): ValidPeopleParameter? =
        validateKey(methodName, key)?.let { ValidPeopleParameter(it, value) }

    /** The reserved fields take one type each: text, a gender, a number or a flag. */
    fun validateReservedValueType(field: ProfileField, value: ParamValue): Boolean {
        val valid = when (field) {
            ProfileField.Name, ProfileField.Email, ProfileField.Phone, ProfileField.Photo -> value is StringValue
            ProfileField.Gender -> value is GenderValue
            ProfileField.Age -> value is LongValue
            ProfileField.Cheater -> value is BoolValue
        }
        if (!valid) Logger.warning("The value of the reserved key [${field.key}] has a wrong type! It is ignored.")
        return valid
    }

    fun validateUnset(methodName: String, keys: List<String>): List<String> =
        keys.mapNotNull { validateKey(methodName, it) }
}
