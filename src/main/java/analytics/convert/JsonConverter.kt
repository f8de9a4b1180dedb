/*
 * Converts analytics parameter maps to and from JSON text, turns app info and long-valued
 * parameter groups into JSON objects, hashes the device's Android ID into a hex string, and copies
 * typed database values into ContentValues. toJsonArrayString writes a map as an array of
 * single-key objects, and parseParams reads that same shape back into a map. putNumber is the
 * shared helper parseParams uses for integer values. The other functions stand alone and do not
 * depend on call order or shared state.
 */
package analytics.convert

import android.content.ContentValues
import android.content.Context
import android.provider.Settings
import com.devtodev.analytics.external.people.DTDGender
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.core.utils.log.CoreLog
import app.analytics.models.BoolValue
import app.analytics.models.DoubleValue
import app.analytics.models.GenderValue
import app.analytics.models.LongValue
import app.analytics.models.NullValue
import app.analytics.models.ParamValue
import app.analytics.models.StringValue
import app.install.AppInfo
import app.analytics.sdk.core.model.events.LongParams
import storage.query.DbValue
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * The when has no else branch, so it covers exactly the six ParamValue kinds; NullValue maps to a
 * Kotlin null rather than JSONObject.NULL.
 */
fun ParamValue.unwrapValue(): Any? {
    return when (this) {
        is StringValue -> value
        is BoolValue -> value
        is GenderValue -> value
        is LongValue -> value
        is DoubleValue -> value
        is NullValue -> null
    }
}

// Serializes every entry as its own single-key object inside a JSON array
fun Map<String, ParamValue>.toJsonArrayString(): String {
    // Each entry gets a fresh JSONObject, so accumulate never sees a key twice and never turns a
    // value into an array.
    val paramsJson = JSONArray()
    for (item in this) {
        when (val value = item.value) {
            is StringValue -> paramsJson.put(JSONObject().accumulate(item.key, value.value))
            is LongValue -> paramsJson.put(JSONObject().accumulate(item.key, value.value))
            is GenderValue -> paramsJson.put(JSONObject().accumulate(item.key, value.value))
            is BoolValue -> paramsJson.put(JSONObject().accumulate(item.key, value.value))
            is DoubleValue -> paramsJson.put(JSONObject().accumulate(item.key, value.value))
            is NullValue -> paramsJson.put(JSONObject().accumulate(item.key, JSONObject.NULL))
        }
    }
    return "$paramsJson"
}

/**
 * Any Number is stored as LongValue through toLong(), so a fractional value would be truncated
 * (3.9 becomes 3); anything else throws. The "age" branch currently behaves the same as the other
 * branch.
 */
fun putNumber(key: String, value: Any, param: MutableMap<String, ParamValue>) {
    if (key == "age") {
        if (value is Number) {
            param[key] = LongValue(value.toLong())
        } else throw Exception("not a number")
    } else {
        if (value is Number) {
            param[key] = LongValue(value.toLong())
        } else throw Exception("not a number")
    }
}

/**
 * Expects an array of objects such as [{"a":1},{"b":"x"}]. Malformed text makes the JSONArray
 * constructor throw, and any non-object element makes the cast throw ClassCastException.
 */
fun parseParams(json: String): MutableMap<String, ParamValue> {
    // Empty text and an empty array both return an empty map without parsing.
    if (json == "" || json == "[]"){
        return mutableMapOf()
    }

    val param = mutableMapOf<String, ParamValue>()
    val array = JSONArray(json)
    val size = array.length()
    if (size > 0) {
        for (i in 0 until size) {
            val obj = array.get(i) as JSONObject
            // Keys from later objects overwrite earlier ones, so [{"a":1},{"a":2}] yields a=2.
            obj.keys().forEach {key ->
                if (obj.isNull(key)) {
                    param[key] = NullValue()
                } else {
                    // Values of other types, such as nested objects or arrays, are skipped without
                    // error.
                    when (val value = obj.get(key)) {
                        is Double -> param[key] = DoubleValue(value)

                        is Long -> putNumber(key, value, param)

                        is Boolean -> {
                            // Both branches store the parsed boolean unchanged; "cheater" gets no
                            // special value.
                            if (key == "cheater") {
                                param[key] = if (!value)
                                    BoolValue(false)
                                else BoolValue(true)
                            } else {
                                param[key] = BoolValue(value)
                            }
                        }

                        is String -> {

                            // Only "gender" strings are matched against the enum names; every
                            // other string key becomes a StringValue.
                            when (key) {
                                "gender" -> {
                                    // Unrecognized gender names are skipped
                                    when(value){
                                        DTDGender.Unknown.name -> param[key] = GenderValue(DTDGender.Unknown)
                                        DTDGender.Male.name -> param[key] = GenderValue(DTDGender.Male)
                                        DTDGender.Female.name -> param[key] = GenderValue(DTDGender.Female)
                                    }
                                }
                                else -> param[key] = StringValue(value)
                            }

                        }

                        is Int -> putNumber(key, value, param)
                    }
                }
            }
        }
        return param
    } else {
        return param
    }
}

/**
 * Null optional fields and an empty installationSource are left out of the object rather than
 * written as null or "".
 */
fun AppInfo.appInfoToJson(): JSONObject {
    val json = JSONObject()
    json.accumulate("language", language)
    appVersion?.let {json.accumulate("appVersion", it)}
    appBuildVersion?.let {json.accumulate("appBuildVersion", it)}
    json.accumulate("sdkVersion", sdkVersion)
    json.accumulate("sdkCodeVersion", sdkCodeVersion)
    json.accumulate("engine", engine)
    if (installationSource.isNotEmpty()) json.accumulate("installationSource", installationSource)
    bundle?.let {json.accumulate("bundle", it)}
    events?.let{value ->
        val array = JSONArray()
        // Each event is wrapped in its own JSONObject before it goes into the "events" array.
        value.forEach { event ->
            array.put(JSONObject(event))
        }
        json.accumulate("events", array)
    }

    return json
}

// Lowercase hex SHA-1 of the device's Android ID, or null when it can't be read
fun Context.createOdin(): String? {
    // If reading the ID throws, the function logs and returns null before any hashing.
    val androidID = try {
        Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)

    } catch (e: Exception) {
        CoreLog.i("DevToDev", "Error generating ODIN-1: ", e)
        return null
    }

    var SHA1 : String? = null
    try {
        val digest = MessageDigest.getInstance("SHA-1")
        // The ID is encoded as ISO-8859-1, one byte per character, and the length passed to update
        // is its character count.
        digest.update(androidID.toByteArray(charset("iso-8859-1")), 0, androidID.length)
        val sha1hash = digest.digest()

        val sb = StringBuffer()

        // Two hex digits per byte: high nibble first, then low nibble
        for (element in sha1hash) {
            // ushr and the 0xF mask give a nibble from 0 to 15 even for negative bytes: for byte
            // -1, -1 ushr 4 is 0x0FFFFFFF, masked to 15, so 'f' is written, and the low nibble
            // also gives 'f', so the byte becomes "ff".
            var d = (element.toInt() ushr 4) and 0xF
            var count = 0
            loop@while (true) {
                sb.append(if (d in 0..9) ('0'.code + d).toChar() else ('a'.code + d - 10).toChar())
                d = element.toInt() and 0xF
                // count is 0 after the high digit and 1 after the low digit, so the loop runs
                // exactly twice per byte; a 20-byte digest yields 40 characters.
                if (count++ >= 1) break@loop
            }
        }
        SHA1 = sb.toString()
    } catch (e: Exception) {
        // A hashing failure is logged and SHA1 stays null, so the caller gets null.
        CoreLog.i("ODIN", "Error generating generating SHA-1: ", e)
    }

    return SHA1
}

/**
 * A double is truncated toward zero (2.9 becomes 2, -2.9 becomes -2); any non-numeric kind becomes
 * 0.
 */
fun ParamValue.toLong(): LongValue {
    return when (this) {
        is DoubleValue -> LongValue(value.toLong())
        is LongValue -> LongValue(value)
        else -> LongValue(0)
    }
}

/**
 * Any non-numeric kind becomes 0.0 rather than throwing.
 */
fun ParamValue.toDouble(): DoubleValue {
    return when (this) {
        is DoubleValue -> DoubleValue(value)
        is LongValue -> DoubleValue(value.toDouble())
        else -> DoubleValue(0.0)
    }
}

fun LongParams.longMapToJson(): JSONObject {
    val jsonObject = JSONObject()
    values.forEach { (key, value) ->
        jsonObject.accumulate(key, value)
    }
    return jsonObject
}

/**
 * The parent gets the nested object only when params is non-null and has at least one entry, so
 * empty groups add no key.
 */
fun	putNestedJson(name : String, params: LongParams?, parentJson : JSONObject) {
    val j = params?.longMapToJson()
    j?.run {
        if (this.length() > 0) {
            parentJson.accumulate(name, this)
        }
    }
}

/**
 * Matching each DbValue kind selects the ContentValues.put overload for that type; nullable kinds
 * pass their value, which may be null. The same instance is returned so the call can be chained.
 */
fun ContentValues.fillContentValues(params: List<EventParam>): ContentValues {
    for (param in params) {
        when (val value = param.value) {
            is DbValue.IntValue -> put(param.name, value.value)
            is DbValue.LongValue -> put(param.name, value.value)
            is DbValue.DoubleValue -> put(param.name, value.value)
            is DbValue.BooleanValue -> put(param.name, value.value)
            is DbValue.StringValue -> put(param.name, value.value)
            is DbValue.NullableIntValue -> put(param.name, value.value)
            is DbValue.NullableLongValue -> put(param.name, value.value)
            is DbValue.NullableDoubleValue -> put(param.name, value.value)
            is DbValue.NullableStringValue -> put(param.name, value.value)
        }
    }
    return this
}
