/*
 * Builds a JSON request from a purchase's store, receipt, signature and currency code, sends it to
 * the backend with the app id, and returns the verification answer to the caller.
 */
package app.receipt

import com.devtodev.analytics.external.anticheat.DTDVerifyResponse
import org.json.JSONObject
import sdk.core.internal.modules.backend.api.BackendApi
import sdk.core.internal.modules.backend.api.RequestMessage

/**
 * Asks the backend whether a purchase's receipt carries the store's valid signature.
 */
internal class AntiCheatService(private val backend: BackendApi, private val appId: String) {
    fun receiveReceiptStatus(request: ReceiptRequest): DTDVerifyResponse {
        // All four fields are non-null Strings, so put keeps every key; org.json's put drops a key
        // whose value is null.
        val data = JSONObject()
            .put("store", request.store)
            .put("receipt", request.receipt)
            .put("signature", request.signature)
            .put("currencyCode", request.currencyCode)
        return backend.verifyReceipt(appId, RequestMessage(data))
    }
}
