/*
 * Forwards every public analytics call to the running SDK through the incoming task queue, so
 * calls run in the order the app made them. Most methods go through queue, which reads actions
 * only when the queued job runs. A call made before the SDK sets actions still goes through if its
 * job runs after actions is set. While actions is null, the job logs an error under the method's
 * name and drops the call.
 */
package app.analytics.session

import app.analytics.sdk.core.model.events.LongParams
import app.analytics.sdk.core.model.events.payments.PaymentType
import app.identifiers.Identifiers
import app.identifiers.IdentifiersTask
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.devtodev.analytics.external.analytics.DTDIdentifiersListener
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.queue.QueueManager
import com.devtodev.analytics.internal.validator.PaymentData
import com.devtodev.analytics.internal.validator.SocialNetworkPostData
import com.devtodev.analytics.internal.validator.ValidateAdImpressionData
import org.json.JSONObject

/**
 * The analytics proxy the app calls: each call is queued and handed to the running SDK when it
 * runs, or reported as made before the SDK was initialized.
 */
class AnalyticsCore internal constructor(private val identifiers: Identifiers) {

    /** Read when each queued call runs, so calls made before the start wait for it in order. */
    @Volatile
    internal var actions: SdkActions? = null

    /**
     * Only logs; the dropped call is not kept for later.
     */
    fun callNotInitializedMethodError(methodName: String) {
        Logger.error("In the $methodName method an error has occurred: The SDK is not initialized yet!")
    }

    /**
     * The block runs inside the queued job, not now. If actions is still null then, any handler
     * the block would call is never called, so a caller waiting on a callback gets no answer.
     */
    private fun queue(methodName: String, block: (SdkActions) -> Unit) = QueueManager.runIncoming {
        actions?.let(block) ?: callNotInitializedMethodError(methodName)
    }

    /**
     * These three hand the queue an action object built with this proxy instead of going through
     * queue, so the null check in queue does not apply to them here.
     */
    fun customEvent(eventName: String, parameters: DTDCustomEventParameters) =
        QueueManager.runIncoming(CustomEventAction(this, eventName, parameters))

    fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) =
        QueueManager.runIncoming(StartProgressionEventAction(this, parameters, eventName))

    fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) =
        QueueManager.runIncoming(FinishProgressionEventAction(this, parameters, eventName))

    /**
     * Needs no SDK actions: the task gets the identifiers this proxy was built with, and the
     * listener.
     */
    fun setIdentifiersListener(listener: DTDIdentifiersListener) =
        QueueManager.runIncoming(IdentifiersTask(identifiers, listener))

    fun sendBufferedEvents() = queue("sendBufferedEvents") { it.sendBufferedEvents() }
    fun startActivity() = queue("startActivity") { it.startActivity() }
    fun stopActivity() = queue("stopActivity") { it.stopActivity() }
    fun setTrackingAvailable(enabled: Boolean) = queue("setTrackingAvailable") { it.setTrackingAvailable(enabled) }
    fun isTrackingAvailable(handler: (Boolean) -> Unit) = queue("isTrackingAvailable") { it.isTrackingAvailable(handler) }
    fun getObfuscatedAccountId(handler: (String?) -> Unit) =
        queue("getObfuscatedAccountId") { it.getObfuscatedAccountId(handler) }
    fun isRestoreHistory(handler: (Boolean) -> Unit) = queue("isRestoreHistory") { it.isRestoreHistory(handler) }
    fun getSdkVersion(handler: (String) -> Unit) = queue("getSdkVersion") { it.getSdkVersion(handler) }
    fun getDeviceId(handler: (String) -> Unit) = queue("getDeviceId") { it.getDeviceId(handler) }
    fun setUserId(userId: String) = queue("setUserId") { it.setUserId(userId) }
    fun replaceUserId(fromUserId: String, toUserId: String) = queue("replaceUserId") { it.replaceUserId(fromUserId, toUserId) }
    /**
     * The SDK names this getActiveUserId.
     */
    fun getUserId(handler: (String) -> Unit) = queue("getUserId") { it.getActiveUserId(handler) }
    fun getUserLevel(handler: (Int) -> Unit) = queue("getUserLevel") { it.getUserLevel(handler) }
    fun setUserLevel(level: Int) = queue("setUserLevel") { it.setUserLevel(level) }
    /**
     * The SDK returns the count directly, and the handler is called with it inside the queued job.
     */
    fun getParamsCount(handler: (Int) -> Unit) = queue("getParamsCount") { handler(it.getParamsCount()) }
    fun tutorial(step: Int) = queue("tutorial") { it.markTutorialStep(step) }
    fun socialNetworkConnect(socialNetwork: String) = queue("socialNetworkConnect") { it.sendSocialNetworkEvent(socialNetwork) }
    fun socialNetworkPost(socialNetwork: String, reason: String) =
        queue("socialNetworkPost") { it.sendSocialNetworkPost(SocialNetworkPostData(socialNetwork, reason)) }

    fun currencyAccrual(currencyName: String, amount: Long, source: String, accrualType: DTDAccrualType) =
        queue("currencyAccrual") { it.addCurrencyAccrual(currencyName, amount, source, accrualType) }

    /**
     * The app's plain maps are wrapped as LongParams here, the type that the SDK's purchase and
     * level-up calls take.
     */
    fun virtualCurrencyPurchase(purchaseId: String, purchaseType: String, purchaseAmount: Long, resources: Map<String, Long>) =
        queue("virtualCurrencyPurchase") { it.sendPurchase(purchaseId, purchaseType, purchaseAmount, LongParams(resources)) }

    fun levelUp(level: Int, balances: Map<String, Long>) = queue("levelUp") { it.sendLevelUp(level, LongParams(balances)) }

    /**
     * Both payment calls pack the same four fields into PaymentData; only the PaymentType tells
     * the SDK which kind of payment it is.
     */
    fun realPayment(price: Double, orderId: String, productId: String, currencyCode: String) = queue("realPayment") {
        it.sendPayment(PaymentData(price, orderId, productId, currencyCode), PaymentType.RealPayment)
    }

    fun subscriptionPayment(price: Double, orderId: String, productId: String, currencyCode: String) =
        queue("subscriptionPayment") {
            it.sendPayment(PaymentData(price, orderId, productId, currencyCode), PaymentType.SubscriptionPayment)
        }

    /**
     * The purchases go on as the JSON objects the app built; this proxy does not look inside them.
     */
    fun restorePurchases(purchases: List<JSONObject>) = queue("restorePurchases") { it.restorePurchases(purchases) }
    /**
     * The error logged before initialization names this method "referrer", not sendReferrer.
     */
    fun sendReferrer(utmData: Map<DTDReferralProperty, String>) = queue("referrer") { it.sendReferrer(utmData) }

    /**
     * Source, placement and unit may be null and go into the ad-impression data as given.
     */
    fun adImpression(network: String, revenue: Double, source: String?, placement: String?, unit: String?) =
        queue("adImpression") { it.sendAdImpression(ValidateAdImpressionData(network, revenue, source, placement, unit)) }
}
