package com.devtodev.analytics.internal.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/** Indents JSON text for logs; text that isn't JSON comes back as it is. */
internal object JsonPretty {
    fun toPrettyJson(text: String): String {
        val value = try {
            JSONTokener(text).nextValue()
        } catch (e: JSONException) {
            return text
        }
        return when (value) {
            is JSONObject -> value.toString(4)
            is JSONArray -> value.toString(4)
            else -> text
        }
    }
}
