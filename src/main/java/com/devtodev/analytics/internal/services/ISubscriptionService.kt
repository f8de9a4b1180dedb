package com.devtodev.analytics.internal.services

/**
 * Whether the purchase history has been restored and sent.
 */
internal interface ISubscriptionService {
    fun isNeedRestoreHistory(): Boolean
    fun markAsSendRestoredHistory()
}
