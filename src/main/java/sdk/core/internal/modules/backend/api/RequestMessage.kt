package sdk.core.internal.modules.backend.api

import org.json.JSONObject

/** A request's JSON body and the options that go with it as headers. */
internal class RequestMessage(val data: JSONObject, val options: Map<String, String> = emptyMap())
