package sdk.core.internal.modules.backend.api

import com.devtodev.analytics.internal.backend.BackendConfig

/** Turns the server's config and identification replies into results. */
internal interface ResponseParser {
    fun parseConfig(result: String): BackendConfig
    fun parseIdentification(result: String): IdentificationResult
}
