package com.devtodev.analytics.internal.backend

/** The SDK config the server gives, or why there is none. */
internal sealed class BackendConfig

/** Events to drop (code -> names; an empty list drops every event of that code), times in ms, and how many
 * parameters a custom event may carry. */
internal data class SdkConfig(
    val excluded: Map<String, List<String>>,
    val userCounting: Boolean,
    val sessionTimeout: Long,
    val sendingInterval: Long,
    val paramsCount: Int
) : BackendConfig()

/** The server answered, but with a config the SDK can't read. */
internal object ConfigErr : BackendConfig()

/** The server could not be reached or answered with an error. */
internal object ConfigNoConnection : BackendConfig()
