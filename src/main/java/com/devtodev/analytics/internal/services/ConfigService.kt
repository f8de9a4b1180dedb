/*
 * Wraps three backend exchanges used by the start: fetching the SDK config, identifying the active
 * user, and clearing stored ids. Each request carries the project's device identifier and goes out
 * with the app id. A received config goes into projectService and Validator.excluded. A successful
 * identification is written to the active user's row before the running SDK is told.
 */
package com.devtodev.analytics.internal.services

import app.identifiers.Identifiers
import com.devtodev.analytics.internal.backend.SdkConfig
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.validator.Validator
import org.json.JSONObject
import sdk.core.internal.modules.backend.api.BackendApi
import sdk.core.internal.modules.backend.api.IdentificationSuccess
import sdk.core.internal.modules.backend.api.RequestMessage

/**
 * Fetches the SDK's config and the active user's id from the backend. A config that arrives is
 * kept for the services and the validator; a failed call keeps what was there.
 */
internal class ConfigService(
    private val backend: BackendApi,
    private val appId: String,
    private val projectService: ProjectService,
    private val userService: UserService,
    private val identifiers: Identifiers
) : IConfigService {

    override fun receiveSdkConfig() {
        // This local shadows the identifiers field: here it is the project's device ids, not the
        // listener holder used further down.
        val identifiers = projectService.deviceIdentifiers
        val data = JSONObject().put("deviceId", identifiers.deviceIdentifier).put("sdkVersion", projectService.getSDKVersion())
        when (val config = backend.fetchConfig(appId, RequestMessage(data))) {
            is SdkConfig -> {
                // Both are set from the same config, so the services and the validator's exclusion
                // list agree.
                projectService.config = config
                Validator.excluded = config.excluded
            }
            else -> Logger.warning("The SDK config was not received: ${config.javaClass.simpleName}")
        }
    }

    override fun receiveABConfig() {
        // This backend has no A/B testing endpoint; the call is only logged.
        Logger.debug("A/B testing config is not provided by the backend")
    }

    override fun receiveUserBackendIds() {
        val user = userService.activeUser
        // A null userId is sent as "".
        val data = JSONObject().put("deviceId", projectService.deviceIdentifiers.deviceIdentifier).put("userId", user.userId ?: "")
        when (val result = backend.identify(appId, RequestMessage(data))) {
            is IdentificationSuccess -> {
                // Written to storage before notifyDevtodevId, so the id is stored by the time the
                // SDK is told.
                user.devtodevId = result.devtodevId
                userService.update(user)
                // analyticsAPI is null until the queued start sets it, and until then the notice
                // is skipped.
                identifiers.analyticsAPI?.notifyDevtodevId()
            }
            else -> Logger.warning("The user's id was not received: $result")
        }
    }

    /**
     * Clears devtodevId on every stored user, not only the active one, with one update per user;
     * with no users nothing happens.
     */
    override fun resetUserBackendIds() {
        for (user in userService.getAllUsers()) {
            user.devtodevId = null
            userService.update(user)
        }
    }
}
