/*
 * Queued task that verifies a purchase receipt through the anti-cheat service and passes the
 * resulting DTDVerifyResponse to the callback.
 */
package app.receipt

import com.devtodev.analytics.external.anticheat.DTDReceiptStatus
import com.devtodev.analytics.external.anticheat.DTDVerifyResponse
import com.devtodev.analytics.internal.logger.Logger

internal class ReceiptVerifyTask(
    private val receiptService: ReceiptService,
    private val callback: (DTDVerifyResponse) -> Unit,
    private val receipt: String,
    private val signature: String,
    private val currencyCode: String
) : () -> Unit {

    override fun invoke() {
        // Before initialization the callback still receives a response, with ReceiptInternalError
        // status and a null second argument, after an error is logged.
        if (receiptService.antiCheatService == null) {
            Logger.error("In the verifyPayment method an error has occurred: The SDK is not initialized yet!", null)
            callback(DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null))
            return
        }
        // The first constructor parameter keeps its default value.
        val receiptRequest =
            ReceiptRequest(
                receipt = receipt,
                signature = signature,
                currencyCode = currencyCode
            )
        // The callback gets exactly what receiveReceiptStatus returns. This task adds no status of
        // its own on this path.
        receiptService.antiCheatService?.let {
            callback(it.receiveReceiptStatus(receiptRequest))
        }
    }
}
