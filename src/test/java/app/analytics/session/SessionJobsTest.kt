/*
 * Drives the public analytics proxy through each SessionManager job and checks what reaches the
 * StubServer, which warnings were logged and what the completion callbacks received. Each test
 * starts the SDK against its own StubServer in start() and closes it in stop(). sent reads the
 * logged events with one code, warned counts log lines, and keys flattens chosen fields into a
 * pipe-joined string so one assert covers them. Repeated and out-of-order calls are made on
 * purpose, so each test checks both what is sent and which calls are refused with a warning.
 */
package app.analytics.session

import com.devtodev.analytics.external.analytics.DTDAccrualType.Bought
import com.devtodev.analytics.external.analytics.DTDAccrualType.Earned
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters as Finish
import com.devtodev.analytics.external.analytics.DTDReferralProperty
import com.devtodev.analytics.external.analytics.DTDStartProgressionEventParameters as Start
import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.domain.User
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.Sdk
import testsupport.StubServer

/** SessionManager's jobs, from the proxy to the stand-in server's log or the completion handler. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {
    private val stub = StubServer()
    private val sdk = Core.analyticsProxy

    @Before
    fun start() = Sdk.start(stub)

    @After
    fun stop() = stub.close()

    private fun sent(code: String) = Sdk.sent(stub, code)
    /**
     * Returns one count per text, in the given order, each being the number of log messages that
     * contain it.
     */
    private fun warned(vararg texts: String) = texts.map { t -> ShadowLog.getLogs().count { t in it.msg } }
    /**
     * opt gives null for a missing key, which the template writes as "null", so absent fields
     * still show in the joined string, e.g. "ads|t|null".
     */
    private fun JSONObject.keys(vararg keys: String) = keys.joinToString("|") { "${opt(it)}" }

    @Test
    fun progressionFinishesOnlyTheStartedName() {
        // Finishing before any start is refused with a warning.
        sdk.finishProgressionEvent("a", Finish(true))
        sdk.startProgressionEvent("a", Start("map", 2))
        // Finishing another name while a is open is refused, and a stays open.
        sdk.finishProgressionEvent("b", Finish(true))
        // Passing duration 5 sets it explicitly; difficulty 2 and source map come from a's start.
        sdk.finishProgressionEvent("a", Finish(false, 5, mapOf("gold" to 3L), mapOf("xp" to 9L)))
        sdk.startProgressionEvent("c", Start())
        Sdk.awaitQueue()
        // c gets no explicit duration, so the measured one is used; after this 20 ms wait it comes
        // out as 1.
        Thread.sleep(20)
        sdk.finishProgressionEvent("c", Finish(true))
        // The first two pe events are the finishes of a and c, in call order.
        val (a, c) = sent("pe")
        assertEquals("a|false|5|2|map|{\"gold\":3}|{\"xp\":9}", a.keys("name", "successfulCompletion", "duration", "difficulty", "source", "spent", "earned"))
        assertEquals("c|1", c.keys("name", "duration"))
        assertEquals(listOf(1, 1), warned("have any started progression", "Started progression event name is [a]"))
    }

    @Test
    fun oneEventJobsAndTheirRepeats() {
        sdk.tutorial(1)
        // The repeated step 1 is refused with a warning, so only one tr is sent.
        sdk.tutorial(1)
        sdk.socialNetworkConnect("fb")
        sdk.socialNetworkPost("fb", "win")
        sdk.adImpression("net", 0.5, "src", null, "u")
        sdk.sendReferrer(mapOf(DTDReferralProperty.Source to "ads", DTDReferralProperty.Term to "t"))
        // A second referrer is refused once one has been sent; the first keeps its source and
        // term, and medium, never given, reads null.
        sdk.sendReferrer(mapOf(DTDReferralProperty.Source to "again"))
        assertEquals("1", sent("tr").single().keys("step"))
        assertEquals("fb", sent("sc").single().keys("socialNetwork"))
        assertEquals("fb|win", sent("sp").single().keys("socialNetwork", "reason"))
        assertEquals("net|0.5|src|null|u", sent("adrv").single().keys("network", "revenue", "source", "placement", "unit"))
        assertEquals("ads|t|null", sent("rf").single().keys("source", "term", "medium"))
        assertEquals(listOf(1, 1), warned("Tutorial step [1] is already used", "The referrer has been sent"))
    }

    @Test
    fun levelsCarryTheirResourcesAndAccrualsGoAsCa() {
        // The accruals before the first levelUp are summed per source: shop bought 7 gold, and
        // quest earned 3 + 2 = 5 gold.
        sdk.currencyAccrual("gold", 7, "shop", Bought)
        sdk.currencyAccrual("gold", 3, "quest", Earned)
        sdk.currencyAccrual("gold", 2, "quest", Earned)
        sdk.virtualCurrencyPurchase("sword", "weapon", 4, mapOf("gold" to 4L))
        // This level-up carries the 4 gold spent on the purchase, plus the 5 earned and the 7
        // bought before it.
        sdk.levelUp(1, mapOf("gold" to 100L))
        sdk.currencyAccrual("gem", 1, "gift", Earned)
        sdk.setUserLevel(3)
        sdk.levelUp(4, mapOf("gold" to 90L))
        sdk.currencyAccrual("gem", 2, "gift", Earned)
        sdk.levelUp(6, emptyMap())
        sdk.currencyAccrual("gem", 3, "gift", Earned)
        // After stopActivity, the log holds the last ca entry, tagged with level 6.
        sdk.stopActivity()
        assertEquals("sword|weapon|4|{\"gold\":4}", sent("vp").single().keys("purchaseId", "purchaseType", "currencyAmount", "resources"))
        val (up1, up4, up6) = sent("lu")
        assertEquals("1|{\"gold\":100}|{\"gold\":4}|{\"gold\":5}|{\"gold\":7}", up1.keys("level", "balance", "spent", "earned", "bought"))
        // The level 4 and level 6 events carry no earned even though gem accruals came before
        // them; those gems show up only in the ca entries.
        assertEquals("4|{\"gold\":90}|null|null", up4.keys("level", "balance", "earned", "spent"))
        assertEquals("6|null", up6.keys("level", "earned"))
        // Each ca entry is tagged with the level that was current when its accruals were made: 0
        // before the first level-up, then 1, 4 and 6.
        assertEquals(
            listOf("0|{\"shop\":{\"gold\":7}}|{\"quest\":{\"gold\":5}}", "1|null|{\"gift\":{\"gem\":1}}", "4|null|{\"gift\":{\"gem\":2}}",
                "6|null|{\"gift\":{\"gem\":3}}"),
            sent("ca").map { it.keys("level", "bought", "earned") }
        )
    }

    @Test
    fun paymentsOncePerOrderAndHistoryRestoredOnce() {
        val restore = mutableListOf<Boolean>()
        sdk.isRestoreHistory { restore += it }
        sdk.realPayment(1.5, "o1", "gems", "USD")
        sdk.subscriptionPayment(4.0, "o2", "vip", "EUR")
        // Order ids are shared by both payment kinds: o2, already used by a subscription, refuses
        // this real payment, and o1 refuses the subscription below.
        sdk.realPayment(1.5, "o2", "gems", "USD")
        sdk.subscriptionPayment(4.0, "o1", "vip", "EUR")
        // o1 was already paid, so only o3 goes into the rh event; the second restore sends
        // nothing, and the flag turns false after the first.
        sdk.restorePurchases(listOf(JSONObject().put("orderId", "o1"), JSONObject().put("orderId", "o3")))
        sdk.restorePurchases(listOf(JSONObject().put("orderId", "o4")))
        sdk.isRestoreHistory { restore += it }
        assertEquals("o1|gems|1.5|USD", sent("rp").single().keys("orderId", "productId", "price", "currencyCode"))
        assertEquals("o2|vip|4|EUR", sent("sb").single().keys("orderId", "productId", "price", "currencyCode"))
        assertEquals("[{\"orderId\":\"o3\"}]", sent("rh").single().keys("purchases"))
        assertEquals(listOf(true, false), restore)
        assertEquals(listOf(1, 1), warned("Real payment with [o2]", "Subscription payment with [o1]"))
    }

    @Test
    fun nothingIsKeptOrSentWhileTrackingIsOff() {
        val tracking = mutableListOf<Boolean>()
        // Step 1, called while tracking is still on, does not appear in the log afterwards either.
        sdk.tutorial(1)
        sdk.setTrackingAvailable(false)
        // The SDK is started again while tracking is off; the calls below are neither sent nor
        // kept for later, even through sendBufferedEvents.
        Sdk.start(stub)
        sdk.isTrackingAvailable { tracking += it }
        sdk.tutorial(2)
        sdk.socialNetworkConnect("fb")
        sdk.currencyAccrual("gem", 1, "gift", Earned)
        sdk.sendBufferedEvents()
        sdk.setTrackingAvailable(true)
        sdk.isTrackingAvailable { tracking += it }
        sdk.tutorial(3)
        sdk.levelUp(1, emptyMap())
        // Each change of the flag is itself sent as a ts event.
        assertEquals(listOf("false", "true"), sent("ts").map { it.keys("trackingAllowed") })
        assertEquals(listOf("3"), sent("tr").map { it.keys("step") } + sent("sc").map { "sc" } + sent("ca").map { "ca" })
        // Only the level-up made after tracking is turned back on is sent.
        assertEquals("1|null", sent("lu").single().keys("level", "earned"))
        assertEquals(2, sent("di").size)
        assertEquals(listOf(false, true), tracking)
    }

    @Test
    fun userIdsAndGetters() {
        // The callback fills deviceId, and the later asserts compare the reports against it.
        var deviceId = ""
        sdk.getDeviceId { deviceId = it }
        sdk.setUserId("alice")
        sdk.setUserId("bob")
        Sdk.awaitQueue()
        // Each of the next three calls is refused with its own warning: an unknown fromUserId, a
        // toUserId equal to the device id, and two equal ids.
        sdk.replaceUserId("nobody", "x")
        sdk.replaceUserId("bob", deviceId)
        sdk.replaceUserId("bob", "bob")
        sdk.replaceUserId("alice", "bob")
        sdk.setUserLevel(7)
        val got = mutableListOf<Any?>()
        sdk.getUserId { got += it }
        sdk.getUserLevel { got += it }
        sdk.getSdkVersion { got += it }
        sdk.isTrackingAvailable { got += it }
        sdk.getParamsCount { got += it }
        sdk.getObfuscatedAccountId { got += it?.length }
        Sdk.sentEvents(stub)
        // The callbacks ran in call order, so got lines up with the getters above, ending with the
        // account id's length of 64.
        assertEquals(listOf("bob", 7, SdkConstants.version, true, 20, 64), got)
        val reports = stub.reports().map { it.getJSONObject("report") }
        // Session-start reports exist for the empty user id and for bob, and none exists for
        // alice.
        assertEquals(listOf("", "bob"), reports.filter { "\"ss\"" in "$it" }.map { it.getString("userId") })
        assertEquals(deviceId, reports.first().getString("deviceId"))
        assertEquals(listOf(1, 1, 1), warned("[nobody] not found", "matches the device ID [$deviceId]", "fromUserId is equal"))
    }

    @Test
    fun startFlushesTheUsersNewestSessionFirst() {
        val users = listOf(1L, null, 3L, 2L).map { User(sessionId = it) }
        // A null sessionId sorts first, then the ids follow in descending order: 1, null, 3, 2
        // becomes null, 3, 2, 1.
        assertEquals(listOf(null, 3L, 2L, 1L), users.sortedWith(UserSessionComparator()).map { it.sessionId })
    }
}
