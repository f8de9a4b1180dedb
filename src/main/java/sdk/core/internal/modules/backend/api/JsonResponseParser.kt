package sdk.core.internal.modules.backend.api

import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.backend.ConfigErr
import com.devtodev.analytics.internal.backend.SdkConfig
import com.devtodev.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the server's JSON replies. Config: {"exclude": {code: [names]}, "userCounting": bool,
 * "sessionTimeout": ms, "sendingInterval": ms,
 * "paramsCount": n}. Identification: {"devtodevId": id}.
 */
internal class JsonResponseParser : ResponseParser {
    override fun parseConfig(result: String): BackendConfig = try {
        val json = JSONObject(result)
        val exclude = json.getJSONObject("exclude")
        SdkConfig(
            excluded = exclude.keys().asSequence().associateWith { code ->
                val names = exclude.getJSONArray(code)
                List(names.length()) { names.getString(it) }
            },
            userCounting = json.getBoolean("userCounting"),
            sessionTimeout = json.getLong("sessionTimeout"),
            sendingInterval = json.getLong("sendingInterval"),
            paramsCount = json.getInt("paramsCount")
        )
    } catch (e: JSONException) {
        // A reply the SDK can't read is a config error, not a missing connection
        Logger.error("[Backend Module] Can't read the config reply", e)
        ConfigErr
    }

    override fun parseIdentification(result: String): IdentificationResult = try {
        IdentificationSuccess(JSONObject(result).getLong("devtodevId"))
    } catch (e: JSONException) {
        Logger.error("[Backend Module] The identification reply holds no id", e)
        IdentificationEmpty
    }
}
