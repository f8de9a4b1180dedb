package com.devtodev.analytics.internal.services

import android.content.SharedPreferences
import app.analytics.sdk.core.model.events.DeviceInfoEvent
import app.analytics.sdk.core.model.events.Event
import app.analytics.session.SdkConstants
import com.devtodev.analytics.internal.backend.Identifiers
import com.devtodev.analytics.internal.backend.SdkConfig
import device.info.DeviceInfoCollector
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The install's own values, kept in SharedPreferences: the device identifier (made once), the
 * tracking flag, the marked payment order ids and whether the referrer was sent. It also holds
 * the config the backend gave last.
 */
internal class ProjectService(
    private val preferences: SharedPreferences,
    private val collector: DeviceInfoCollector,
    private val userService: UserService
) : IProjectService {

    /** The defaults hold until the backend's config arrives; a failed fetch keeps the last one. */
    @Volatile
    var config = SdkConfig(emptyMap(), userCounting = true, sessionTimeout = 120_000L, sendingInterval = 60_000L, paramsCount = 20)

    private val deviceIdentifier: String
        get() = preferences.getString(DEVICE_ID, null)
            ?: collector.deviceConstants.value.deviceId.also { preferences.edit().putString(DEVICE_ID, it).apply() }

    override val deviceIdentifiers: Identifiers
        get() = userService.activeUser.let { Identifiers(deviceIdentifier, it.devtodevId ?: 0L, it.userId ?: "") }

    override var trackingAvailable: Boolean
        get() = preferences.getBoolean(TRACKING, true)
        set(value) = preferences.edit().putBoolean(TRACKING, value).apply()

    // The collector makes a new device id each process; the event carries the kept one
    override fun getDeviceInfo(): Event = DeviceInfoEvent(
        collector.deviceConstants.value.copy(deviceId = deviceIdentifier),
        collector.deviceResolution.value,
        collector.applicationData.value,
        collector.advertisingId.value
    )

    /** SHA-256 of the id identification gave, for the store's purchase flow; null before it. */
    override fun getObfuscatedAccountId(): String? = userService.activeUser.devtodevId?.let { id ->
        MessageDigest.getInstance("SHA-256").digest(id.toString().toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    override fun getSDKVersion(): String = SdkConstants.version

    override fun isUserCounting(): Boolean = config.userCounting

    override fun isCurrencyPaymentMarked(orderId: String): Boolean =
        preferences.getStringSet(ORDER_IDS, emptySet())!!.contains(orderId)

    override fun markCurrencyPayment(orderId: String) {
        val orderIds = preferences.getStringSet(ORDER_IDS, emptySet())!! + orderId
        preferences.edit().putStringSet(ORDER_IDS, orderIds).apply()
    }

    override fun getActualPurchaseList(list: List<JSONObject>): List<JSONObject> =
        list.filter { !isCurrencyPaymentMarked(it.optString("orderId")) }

    override fun isRefererSent(): Boolean = preferences.getBoolean(REFERRER_SENT, false)

    override fun setRefererSent(sent: Boolean) = preferences.edit().putBoolean(REFERRER_SENT, sent).apply()

    override fun paramsCount(): Int = config.paramsCount

    private companion object {
        const val DEVICE_ID = "deviceId"
        const val TRACKING = "trackingAvailable"
        const val ORDER_IDS = "paymentOrderIds"
        const val REFERRER_SENT = "referrerSent"
    }
}
