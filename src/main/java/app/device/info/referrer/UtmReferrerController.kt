package app.device.info.referrer

import android.net.Uri
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.logger.Logger

/**
 * Sends the campaign fields of the install referrer to analytics; any other result is logged.
 */
internal class UtmReferrerController : ReferrerController {

    private val utmKeys = mapOf(
        "utm_source" to DTDReferralProperty.Source,
        "utm_medium" to DTDReferralProperty.Medium,
        "utm_campaign" to DTDReferralProperty.Campaign,
        "utm_content" to DTDReferralProperty.Content,
        "utm_term" to DTDReferralProperty.Term
    )

    override fun onResult(result: ReferrerResult) {
        if (result !is ReferrerResult.ReferrerData) {
            Logger.warning("Install referrer is not available: ${result::class.java.simpleName}")
            return
        }
        // The referrer is a query string ("utm_source=a&utm_medium=b…") with encoded values;
        // keys other than the five utm ones are dropped.
        val utmData = result.installReferrer.split('&').mapNotNull { pair ->
            utmKeys[pair.substringBefore('=')]?.let { it to Uri.decode(pair.substringAfter('=', "")) }
        }.toMap()
        Core.analyticsProxy.sendReferrer(utmData)
    }
}
