package com.devtodev.analytics.internal.services

import app.analytics.sdk.core.model.events.Event
import com.devtodev.analytics.internal.backend.Identifiers
import org.json.JSONObject

/**
 * What the SDK knows of the app's install: its ids, the tracking flag and the marks it keeps.
 */
internal interface IProjectService {
    val deviceIdentifiers: Identifiers
    var trackingAvailable: Boolean
    fun getDeviceInfo(): Event
    fun getObfuscatedAccountId(): String?
    fun getSDKVersion(): String
    fun isUserCounting(): Boolean
    fun isCurrencyPaymentMarked(orderId: String): Boolean
    fun markCurrencyPayment(orderId: String)
    /** The restored purchases of the list that were not sent before. */
    fun getActualPurchaseList(list: List<JSONObject>): List<JSONObject>
    fun isRefererSent(): Boolean
    fun setRefererSent(sent: Boolean)
    fun paramsCount(): Int
}
