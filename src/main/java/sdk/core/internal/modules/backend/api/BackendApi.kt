/*
 * Declares the server calls; each takes the app id and a RequestMessage of JSON body plus header
 * options, and returns its own parsed result type.
 */
package sdk.core.internal.modules.backend.api

import app.push.button.MessagingConfig
import com.devtodev.analytics.external.anticheat.DTDVerifyResponse
import com.devtodev.analytics.internal.backend.BackendConfig

/** The five calls the SDK makes to the analytics server. */
internal interface BackendApi {
    fun fetchConfig(appId: String, message: RequestMessage): BackendConfig
    fun identify(appId: String, message: RequestMessage): IdentificationResult
    fun verifyReceipt(appId: String, message: RequestMessage): DTDVerifyResponse
    fun fetchMessagingConfig(appId: String, message: RequestMessage): MessagingConfig
    /**
     * Only the report call also takes a uuid, which names the report.
     */
    fun sendReport(appId: String, message: RequestMessage, reportUuid: String): ReportResult
}
