/*
 * Calls each BackendClient method through HttpNetwork against a StubServer whose settings are
 * written here. The settings hold a config, an RSA public key and two push categories, all for the
 * app id "app". Each test checks the typed result that the client turns a reply into. Success, an
 * unknown app (404), a reply with no status, and a port with no server each give their own result.
 */
package sdk.core.internal.modules.backend

import app.push.button.ButtonInfo
import app.push.button.PushCategory
import com.devtodev.analytics.external.anticheat.DTDReceiptStatus
import com.devtodev.analytics.internal.backend.ConfigNoConnection
import com.devtodev.analytics.internal.backend.SdkConfig
import com.devtodev.analytics.internal.network.HttpNetwork
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.core.internal.modules.backend.api.IdentificationDoNotRetry
import sdk.core.internal.modules.backend.api.IdentificationEmpty
import sdk.core.internal.modules.backend.api.IdentificationError
import sdk.core.internal.modules.backend.api.IdentificationSuccess
import sdk.core.internal.modules.backend.api.JsonResponseParser
import sdk.core.internal.modules.backend.api.ReportResult
import sdk.core.internal.modules.backend.api.RequestMessage
import testsupport.StubServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/* The five backend calls through the real network classes, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BackendClientTest {
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    private val settings = File.createTempFile("settings", ".json").apply {
        // The values in this config come back, in the same order, as SdkConfig's arguments in
        // configHoldsExclusion.
        val app = JSONObject()
            .put("config", JSONObject("""{"exclude":{"ce":["debug"]},"userCounting":true,"sessionTimeout":120000,"sendingInterval":10000,"paramsCount":20}"""))
            .put("publicKey", Base64.getEncoder().encodeToString(keys.public.encoded))
            .put("pushCategories", JSONArray("""[{"id":"invite","buttons":[{"id":"yes","activationMode":"foreground","text":"Yes"}]},{"id":"news","buttons":[]}]"""))
        writeText(JSONObject().put("apps", JSONObject().put("app", app)).toString())
    }
    /**
     * The server starts only after settings exists, because properties initialize top-down.
     */
    private val server = StubServer(settings)

    @After
    fun stop() {
        server.close()
        settings.delete()
    }

    /**
     * The URL can be overridden, so the same client can target a bare server or a closed port.
     */
    private fun client(url: String = server.baseUrl) =
        BackendClient(HttpNetwork(), RequestContentFactory(), JsonResponseParser(), url)

    private fun request(vararg pairs: Pair<String, Any>) = RequestMessage(JSONObject(mapOf(*pairs)))

    /**
     * The receipt signs `signed` with the private key but sends `purchase`, so passing two
     * different strings tampers with it.
     */
    private fun receipt(purchase: String, signed: String = purchase) = request(
        "receipt" to purchase,
        "signature" to Base64.getEncoder().encodeToString(Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(signed.toByteArray())
            sign()
        })
    )

    @Test
    fun configHoldsExclusion() {
        assertEquals(SdkConfig(mapOf("ce" to listOf("debug")), true, 120000, 10000, 20), client().fetchConfig("app", request()))
    }

    @Test
    fun identificationGivesOneIdPerDevice() {
        // The stand-in counts ids from 1: a known device gets its id again
        assertEquals(
            listOf(IdentificationSuccess(1), IdentificationSuccess(2), IdentificationSuccess(1)),
            listOf("d1", "d2", "d1").map { client().identify("app", request("deviceId" to it, "userId" to "u")) }
        )
        // With no deviceId, the server refuses the request, and the client should not retry.
        assertEquals(IdentificationDoNotRetry, client().identify("app", request("userId" to "u")))
    }

    @Test
    fun receiptSignatureChecked() {
        val purchase = """{"orderId":"GPA.1","productId":"gems","purchaseTime":1}"""
        assertEquals(DTDReceiptStatus.ReceiptValid, client().verifyReceipt("app", receipt(purchase)).status)
        val tampered = receipt(purchase.replace("gems", "gold"), signed = purchase)
        // The productId was changed after signing, so the signature no longer matches.
        assertEquals(DTDReceiptStatus.ReceiptNotValid, client().verifyReceipt("app", tampered).status)
    }

    @Test
    fun messagingConfigHasTwoCategories() {
        assertEquals(
            listOf(PushCategory("invite", listOf(ButtonInfo("yes", "foreground", "Yes"))), PushCategory("news", emptyList())),
            client().fetchMessagingConfig("app", request()).categories
        )
    }

    @Test
    fun reportIsLogged() {
        // The third argument is logged as the report's requestId.
        assertEquals(ReportResult.ReportSuccess, client().sendReport("app", request("reports" to JSONArray("[1]")), "uuid-1"))
        val logged = server.reports().single()
        assertEquals(listOf("app", "uuid-1", """{"reports":[1]}"""),
            listOf(logged.getString("appId"), logged.getString("requestId"), logged.getJSONObject("report").toString()))
    }

    @Test
    fun httpErrors() {
        // The stand-in answers 404 for an app it doesn't know
        assertEquals(ConfigNoConnection, client().fetchConfig("nope", request()))
        assertEquals(IdentificationError(404, "Not Found"), client().identify("nope", request("deviceId" to "d1")))
        assertEquals(DTDReceiptStatus.ReceiptServerError, client().verifyReceipt("nope", receipt("{}")).status)
        // Each call maps the 404 in its own way: no connection, an error with code and text, a
        // server error, or a failure.
        assertEquals(ReportResult.ReportFailure, client().sendReport("nope", request("reports" to "x"), "uuid-2"))
    }

    @Test
    fun replyWithoutStatusIsInternalError() {
        val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The reply length is given as 2 bytes, matching "{}": a valid 200 answer that has no
            // status field.
            createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { body -> body.write("{}".toByteArray()) } }
            start()
        }
        try {
            val response = client("http://127.0.0.1:${bare.address.port}").verifyReceipt("app", receipt("{}"))
            // A reply without a status is an internal error.
            assertEquals(DTDReceiptStatus.ReceiptInternalError, response.status)
        } finally {
            bare.stop(0)
        }
    }

    @Test
    fun noServerGivesConnectionErrors() {
        val client = client("http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        assertEquals(ConfigNoConnection, client.fetchConfig("app", request()))
        // Compared with the 404 answers in httpErrors, a refused connection gives
        // IdentificationEmpty rather than an error, and an internal error rather than a server
        // error for receipts.
        assertEquals(IdentificationEmpty, client.identify("app", request("deviceId" to "d1")))
        assertEquals(DTDReceiptStatus.ReceiptInternalError, client.verifyReceipt("app", receipt("{}")).status)
        // With no server, the messaging config is empty instead of failing.
        assertEquals(emptyList<PushCategory>(), client.fetchMessagingConfig("app", request()).categories)
        assertEquals(ReportResult.ReportFailure, client.sendReport("app", request("reports" to "x"), "uuid-3"))
    }
}
