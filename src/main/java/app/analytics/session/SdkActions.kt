/*
 * Lists what the running SDK does for each forwarded call; the proxy's actions field holds an
 * implementation once the SDK has started. Getters hand their answer to a callback instead of
 * returning it, all but the parameter count.
 */
package app.analytics.session

import app.analytics.sdk.core.model.events.LongParams
import app.analytics.sdk.core.model.events.payments.PaymentType
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.SocialNetworkPostData
import com.devtodev.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject

/**
 * The jobs the running SDK does for the app; the analytics proxy hands each call on.
 */
internal interface SdkActions {
    fun sendBufferedEvents()
    fun startActivity()
    fun stopActivity()
    fun isTrackingAvailable(completionHandler: (Boolean) -> Unit)
    fun setTrackingAvailable(newStatus: Boolean)
    /**
     * The only getter whose answer may be null.
     */
    fun getObfuscatedAccountId(completionHandler: (String?) -> Unit)
    fun isRestoreHistory(block: (Boolean) -> Unit)
    fun getSdkVersion(completionHandler: (String) -> Unit)
    fun getDeviceId(completionHandler: (String) -> Unit)
    fun setUserId(newUserId: String)
    fun replaceUserId(fromUserId: String, toUserId: String)
    /**
     * Serves the proxy's getUserId.
     */
    fun getActiveUserId(completionHandler: (String) -> Unit)
    fun getUserLevel(completionHandler: (Int) -> Unit)
    fun setUserLevel(level: Int)
    fun markTutorialStep(step: Int)
    fun sendSocialNetworkEvent(socialNetwork: String)
    fun sendSocialNetworkPost(socialNetworkPostData: SocialNetworkPostData)
    /**
     * Takes the parameters as a plain map, not as the DTD parameter type the proxy receives.
     */
    fun sendCustomEvent(eventName: String, parameters: Map<String, Any>)
    fun addCurrencyAccrual(currencyName: String, amount: Long, source: String, accrualType: DTDAccrualType)
    fun sendPurchase(purchaseId: String, purchaseType: String, currencyAmount: Long, resources: LongParams)
    /**
     * Gets only the new level and the balances; nothing here passes the spent, earned or bought
     * totals.
     */
    fun sendLevelUp(level: Int, balances: LongParams)
    fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters)
    fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters)
    /**
     * One entry for both kinds of money payment, told apart by paymentType.
     */
    fun sendPayment(paymentData: PaymentData, paymentType: PaymentType)
    fun restorePurchases(list: List<JSONObject>)
    fun sendReferrer(utmData: Map<DTDReferralProperty, String>)
    fun sendAdImpression(adImpression: ValidateAdImpressionData)
    /**
     * Returns the count directly, so the proxy calls its handler inside the queued job.
     */
    fun getParamsCount(): Int
}
