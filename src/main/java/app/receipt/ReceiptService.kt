package app.receipt

import com.devtodev.analytics.external.anticheat.DTDVerifyResponse
import com.devtodev.analytics.internal.queue.QueueManager

/**
 * The anti-cheat proxy the app calls: each verification is queued and answered by the
 * anti-cheat service once the SDK has started.
 */
internal class ReceiptService {
    @Volatile
    var antiCheatService: AntiCheatService? = null

    fun verifyPayment(receipt: String, signature: String, currencyCode: String, callback: (DTDVerifyResponse) -> Unit) =
        QueueManager.runIncoming(ReceiptVerifyTask(this, callback, receipt, signature, currencyCode))
}
