package com.devtodev.analytics.internal.services

/**
 * Asks the backend for the SDK's config and for the ids of the active user.
 */
internal interface IConfigService {
    fun receiveSdkConfig()
    fun receiveABConfig()
    fun receiveUserBackendIds()
    fun resetUserBackendIds()
}
