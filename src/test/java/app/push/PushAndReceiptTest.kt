/*
 * Covers push events, receipt checks and the messaging config. The settings file is built from
 * stubs/settings.json, keeping only demo-app with a fresh RSA public key and no push categories.
 * Because the server holds the public half, receipts signed here with the private key can pass or
 * fail on purpose. Most tests go through Sdk.start and the Core proxies, but the last one calls
 * BackendClient directly.
 */
package app.push

import com.devtodev.analytics.external.anticheat.DTDReceiptStatus
import com.devtodev.analytics.internal.core.Core
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import sdk.core.internal.modules.backend.api.JsonResponseParser
import sdk.core.internal.modules.backend.api.RequestMessage
import testsupport.Sdk
import testsupport.StubServer
import sdk.core.internal.modules.backend.BackendClient
import sdk.core.internal.modules.backend.RequestContentFactory
import com.devtodev.analytics.internal.network.HttpNetwork
import java.io.File
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/** Push events, receipt verification and the messaging config, through the start and the proxies. */
@RunWith(RobolectricTestRunner::class)
class PushAndReceiptTest {
    // The store's key pair: the stand-in holds the public half, the test signs as the store would
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    /**
     * The temp file holds only demo-app. It must be written before stub below is built, which
     * Kotlin's top-down property order ensures.
     */
    private val settings = File.createTempFile("settings", ".json").apply {
        val app = JSONObject(File("stubs/settings.json").readText()).getJSONObject("apps").getJSONObject("demo-app")
            .put("publicKey", Base64.getEncoder().encodeToString(keys.public.encoded))
            .put("pushCategories", JSONArray())
        writeText(JSONObject().put("apps", JSONObject().put("demo-app", app)).toString())
    }
    private val stub = StubServer(settings)

    @After
    fun stop() {
        stub.close()
        // The settings file is deleted only after the server process has stopped reading it.
        settings.delete()
    }

    /**
     * This signs `signed` but sends `purchase`. By default they are the same, and passing a
     * different `signed` gives a signature that doesn't match. The method returns null if the
     * callback never ran.
     */
    private fun verify(purchase: String, signed: String = purchase): DTDReceiptStatus? {
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(signed.toByteArray())
            Base64.getEncoder().encodeToString(sign())
        }
        var status: DTDReceiptStatus? = null
        Core.receipts.verifyPayment(purchase, signature, "USD") { status = it.status }
        // The verification answers on the queue, so status is read only after the queue drains.
        Sdk.awaitQueue()
        return status
    }

    @Test
    fun pushEventsReachTheServerAtOnce() {
        Sdk.start(stub)
        Core.push.pushToken("token-1", false)
        Core.push.pushReceive(1000L, 7)
        Core.push.pushOpened(2000L, 7, "accept")
        // Each push call, once run, queues its flush behind the calls already waiting
        Sdk.awaitQueue()
        Sdk.awaitQueue()
        // Read without a flush, because the push calls flush on their own. The filter drops the
        // start's ss and di events.
        val push = Sdk.loggedEvents(stub).filter { it.getString("code") in listOf("pt", "pr", "po") }
        assertEquals(listOf("pt", "pr", "po"), push.map { it.getString("code") })
        assertEquals("accept", push.last().getString("button"))
    }

    @Test
    fun receiptsAreVerifiedAgainstTheStoresKey() {
        Sdk.start(stub)
        val purchase = """{"orderId":"GPA.1","productId":"gems","purchaseToken":"t"}"""
        assertEquals(DTDReceiptStatus.ReceiptValid, verify(purchase))
        // The productId changed after signing, so the check fails.
        assertEquals(DTDReceiptStatus.ReceiptNotValid, verify(purchase.replace("gems", "gold"), purchase))
    }

    @Test
    fun callsBeforeTheStartAreRefused() {
        Sdk.reset()
        Core.push.pushToken("token-1", false)
        // With no receipt service handed over by a start, verification reports an internal error.
        assertEquals(DTDReceiptStatus.ReceiptInternalError, verify("{}"))
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("pushToken method an error has occurred") })
    }

    @Test
    fun messagingConfigWithNoCategoriesIsEmpty() {
        val client = BackendClient(HttpNetwork(), RequestContentFactory(), JsonResponseParser(), stub.baseUrl)
        // The empty pushCategories array written above comes back as an empty list, with no SDK
        // start needed.
        assertTrue(client.fetchMessagingConfig("demo-app", RequestMessage(JSONObject())).categories.isEmpty())
    }
}
