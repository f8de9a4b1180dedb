package sdk.core.internal.modules.backend

import android.util.Base64
import com.devtodev.analytics.internal.network.IRequestContent
import org.json.JSONObject

/** Makes a request's content: the JSON body in UTF-8, with the options as headers. */
internal class RequestContentFactory {
    fun createContent(data: JSONObject, options: Map<String, String>): IRequestContent {
        val headers = mapOf("Content-Type" to "application/json") + options
        return object : IRequestContent {
            override val content = data.toString().toByteArray(Charsets.UTF_8)
            override val isEmpty = data.length() == 0
            override val header = headers
            // Header values must be ASCII; the options' values (user ids, names) may not be
            override val base64Headers = headers.mapValues { (name, value) ->
                if (name in options) Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP) else value
            }
        }
    }
}
