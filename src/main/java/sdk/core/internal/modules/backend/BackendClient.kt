/*
 * Sends requests to the analytics backend through INetwork and turns each Response variant into a
 * result type. Every endpoint follows the same path: build a POST to the base URL plus a path, add
 * the appId query parameter and content from RequestContentFactory, send it, then branch on the
 * response type. Config and identification bodies go to ResponseParser, while receipt and
 * messaging-config bodies are read with org.json here. getBaseUrl is called on every request, so
 * serverUrl sets the host for all endpoints. The only state is the injected collaborators, which
 * are never reassigned.
 */
package sdk.core.internal.modules.backend

import com.devtodev.analytics.external.anticheat.DTDReceiptStatus
import com.devtodev.analytics.external.anticheat.DTDVerifyResponse
import com.devtodev.analytics.internal.backend.BackendConfig
import com.devtodev.analytics.internal.backend.ConfigErr
import com.devtodev.analytics.internal.backend.ConfigNoConnection
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.network.INetwork
import com.devtodev.analytics.internal.network.Response
import sdk.core.internal.modules.backend.api.BackendApi
import sdk.core.internal.modules.backend.api.IdentificationDoNotRetry
import sdk.core.internal.modules.backend.api.IdentificationEmpty
import sdk.core.internal.modules.backend.api.IdentificationError
import sdk.core.internal.modules.backend.api.IdentificationResult
import sdk.core.internal.modules.backend.api.ReportResult
import sdk.core.internal.modules.backend.api.RequestMessage
import sdk.core.internal.modules.backend.api.ResponseParser
import app.push.button.ButtonInfo
import app.push.button.MessagingConfig
import app.push.button.PushCategory
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

/**
 * The collaborators are public JVM fields, while serverUrl stays private and defaults to empty so
 * that getBaseUrl falls back to its built-in host.
 */
internal class BackendClient(
    @JvmField val network: INetwork,
    @JvmField val contentFactory: RequestContentFactory,
    @JvmField val jsonParser: ResponseParser,
    private val serverUrl: String = ""
) : BackendApi {
    /**
     * A read error, an HTTP error and a null connection all map to ConfigNoConnection, so callers
     * treat them alike; only the HTTP error is logged, with its code and message. Any other
     * non-result variant gives ConfigErr, and a successful body is parsed by ResponseParser.
     */
    override fun fetchConfig(appId: String, message: RequestMessage): BackendConfig {
        return network.post("${getBaseUrl()}/v2/analytics/config").run {
            setQueryParam("appId", appId)
            setContent(contentFactory.createContent(message.data, message.options))
            build()
        }.send().run {
            when (this) {
                is Response.ResponseResult -> {
                    jsonParser.parseConfig(result)
                }

                is Response.ResponseDataReadError -> {
                    ConfigNoConnection
                }

                is Response.ResponseError -> {
                    Logger.error("$responseCode $responseMessage")
                    ConfigNoConnection
                }

                is Response.ResponseConnectionNull -> {
                    ConfigNoConnection
                }

                else -> {
                    ConfigErr
                }
            }
        }
    }

    /**
     * Only a ResponseResult body is parsed. DoNotRetryIdentification maps to
     * IdentificationDoNotRetry, and an HTTP error keeps its code and message in
     * IdentificationError. Every other variant, such as a read error or a null connection, gives
     * IdentificationEmpty.
     */
    override fun identify(appId: String, message: RequestMessage): IdentificationResult {
        return network.post("${getBaseUrl()}/v2/analytics/identification").run {
            setQueryParam("appId", appId)
            setContent(contentFactory.createContent(message.data, message.options))
            build()
        }.send().run {
            when (this) {
                is Response.ResponseResult -> {
                    jsonParser.parseIdentification(result)
                }

                is Response.DoNotRetryIdentification -> {
                    IdentificationDoNotRetry
                }

                is Response.ResponseError -> {
                    IdentificationError(responseCode, responseMessage)
                }

                else -> {
                    IdentificationEmpty
                }
            }
        }
    }

    /**
     * The request is built before the try, so an exception while building it reaches the caller.
     * Only exceptions from sending and parsing are caught, and they become ReceiptInternalError.
     */
    override fun verifyReceipt(appId: String, message: RequestMessage): DTDVerifyResponse {
        val request = network.post("${getBaseUrl()}/v2/verify/payment").run {
            setQueryParam("appId", appId)
            setContent(contentFactory.createContent(message.data, message.options))
            build()
        }

        return try {
            when (val response = request.send()) {
                is Response.ResponseResult -> {
                    val result = response.result
                    val jsonObject = JSONObject(result)
                    // getLong throws JSONException when "status" is absent or not numeric; the
                    // catch below then turns it into ReceiptInternalError.
                    val status = jsonObject.getLong("status")
                    // isNull is true both for a missing key and for JSON null, so either case
                    // gives an empty message rather than an exception.
                    val errorMsg =
                        if (jsonObject.isNull("verificationResult")) "" else jsonObject.getString("verificationResult")

                    DTDVerifyResponse(
                        when (status) {
                            0L -> DTDReceiptStatus.ReceiptValid
                            1L -> DTDReceiptStatus.ReceiptNotValid
                            2L -> DTDReceiptStatus.ReceiptServerError
                            else -> DTDReceiptStatus.ReceiptServerError
                        },
                        errorMsg
                    ).also { Logger.info("[Backend Module] Receipt verification result: \n\t$it") }
                }

                is Response.ResponseError -> {
                    // An HTTP error is reported as a server error with no message, unlike the
                    // other non-result variants below, which count as internal errors.
                    DTDVerifyResponse(DTDReceiptStatus.ReceiptServerError, null).also {
                        Logger.error("[Backend Module] Failed to send receipt, status code: ${response.responseCode}")
                    }
                }

                else -> {
                    DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null).also {
                        Logger.error("[Backend Module] Failed to send receipt")
                    }
                }
            }
        } catch (e: Exception) {
            DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null).also {
                Logger.error("[Backend Module] Can't build request for verification of receipt. Error:", e)
            }
        }
    }

    /**
     * A successful body must look like
     * {"pushCategories":{"version":n,"categories":[{"id":…,"buttons":[{"id","activationMode","text"}]}]}}.
     * A missing key or wrong type throws JSONException to the caller, and any non-result response
     * gives an empty MessagingConfig.
     */
    @Throws(JSONException::class)
    override fun fetchMessagingConfig(appId: String, message: RequestMessage): MessagingConfig {
        val url = "${getBaseUrl()}/v2/messaging/config"

        return when (val response = network.post(url).run {
            setQueryParam("appId", appId)
            setContent(contentFactory.createContent(message.data, message.options))
            build()
        }.send()) {

            is Response.ResponseResult -> {
                val result = response.result
                //parsing
                val mainObject = JSONObject(result)
                val pushCategoriesObject = mainObject.getJSONObject("pushCategories")
                val version = pushCategoriesObject.getLong("version")
                val categoriesArray = pushCategoriesObject.getJSONArray("categories")
                val messagingConfig = MessagingConfig()

                val categoriesCount = categoriesArray.length()
                // The count check guards the do-while, so an empty categories array leaves the
                // config with no categories. Categories are added in array order.
                if (categoriesCount > 0) {
                    var categoriesIndex = 0
                    do {
                        val categoryObject = categoriesArray.getJSONObject(categoriesIndex)
                        val id = categoryObject.getString("id")
                        val buttonsArray = categoryObject.getJSONArray("buttons")
                        val buttonsList = ArrayList<ButtonInfo>()

                        val buttonCount = buttonsArray.length()
                        // A category with an empty buttons array is still added, with an empty
                        // button list.
                        if (buttonCount > 0) {
                            var buttonIndex = 0
                            do {
                                val buttonObject = buttonsArray[buttonIndex] as JSONObject
                                val buttonId = buttonObject.getString("id")
                                val activationMode = buttonObject.getString("activationMode")
                                val text = buttonObject.getString("text")
                                buttonsList.add(
                                    ButtonInfo(
                                        id = buttonId,
                                        text = text,
                                        activationMode = activationMode
                                    )
                                )
                                ++buttonIndex
                            } while (buttonIndex < buttonCount)
                        }

                        val pushCategoryInfo = PushCategory(id = id, buttons = buttonsList)
                        messagingConfig.categories.add(pushCategoryInfo)
                        ++categoriesIndex
                    } while (categoriesIndex < categoriesCount)
                }

                messagingConfig
            }

            else -> MessagingConfig()
        }
    }

    /**
     * reportUuid is sent as the request identifier and appears in the failure logs, so one
     * submission can be matched across both. Only a ResponseResult counts as success, and its body
     * is ignored.
     */
    override fun sendReport(appId: String, message: RequestMessage, reportUuid: String): ReportResult {
        return network.post("${getBaseUrl()}/v2/analytics/report").run {
            setQueryParam("appId", appId)
            setContent(contentFactory.createContent(message.data, message.options))
            setRequestIdentifier(reportUuid)
            build()
        }.send().run {
            // Every failure variant returns the same ReportFailure. The HTTP-error and read-error
            // branches differ only in what they log.
            when (this) {
                is Response.ResponseResult -> {
                    ReportResult.ReportSuccess
                }

                is Response.ResponseError -> {
                    Logger.error(failedPackage)
                    Logger.error("Failed to send Report [" + reportUuid + "] with status code: " + responseCode + " " + responseMessage)

                    ReportResult.ReportFailure
                }

                is Response.ResponseDataReadError -> {
                    Logger.error("Report [" + reportUuid + "] submission failed: " + this.message)
                    ReportResult.ReportFailure
                }

                else -> {
                    ReportResult.ReportFailure
                }
            }
        }
    }

    /**
     * A non-empty serverUrl is returned as it is, or else the built-in host. Callers append paths
     * that start with "/v2", so the value is used without a trailing slash.
     */
    fun getBaseUrl(): String {
        // The custom server URL is the setting (e.g. a local stand-in); empty means the default endpoint
        val customUrl = serverUrl
        val urlSuffix = ""
        val baseUrl = if (customUrl.isNotEmpty()) {
            customUrl
        } else {
            "https://statgw.backend.example"
        }
        return if (urlSuffix.isNotEmpty()) baseUrl + urlSuffix else baseUrl
    }
}
