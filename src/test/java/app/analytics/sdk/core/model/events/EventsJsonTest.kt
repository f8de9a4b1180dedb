/*
 * Builds one event of each family with its constructor, parses its json text and checks the wire
 * code and the fields that family writes. The shared json helper asserts that the code in the JSON
 * matches the event's own code property before any test reads it, so each call also checks the
 * code. Optional values are checked with has(), which shows that null fields and empty lists or
 * maps are left out rather than written as JSON null.
 */
package app.analytics.sdk.core.model.events

import app.analytics.sdk.core.model.events.payments.PurchaseEvent
import app.analytics.sdk.core.model.events.payments.RealPaymentEvent
import app.analytics.sdk.core.model.events.payments.SubscriptionPaymentEvent
import app.analytics.sdk.core.model.events.social.SocialNetworkPostEvent
import app.event.PushEvent
import app.event.PushReceiveEvent
import app.event.PushTokenEvent
import app.location.ProgressionFinishEvent
import app.location.ProgressionResult
import app.log.LogEntry
import app.log.StopActivityEvent
import app.storage.accrual.LevelResourceEvent
import app.analytics.sdk.core.model.events.social.SocialNetworkEvent
import app.analytics.sdk.core.model.events.tutorial.TutorialStepEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/* Each event family's code and JSON fields (org.json needs the Android runtime). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EventsJsonTest {

    /**
     * Returns the parsed object so callers can chain field checks; a code mismatch fails here,
     * before the caller's own asserts run.
     */
    private fun json(event: Event) = JSONObject(event.json).also { assertEquals(event.code, it.getString("code")) }

    @Test
    fun sessionStartAndStop() {
        // inProgress serialises the list of names as a JSON array, here ["main"].
        assertEquals("[\"main\"]", json(LogEntry(5L, 2, listOf("main"))).getJSONArray("inProgress").toString())
        val stop = json(StopActivityEvent(9L, 3, 120L, emptyList()))
        assertEquals("sf", stop.getString("code"))
        assertEquals(120L, stop.getLong("duration"))
        // With an empty list, the stop event writes no inProgress key at all.
        assertFalse(stop.has("inProgress"))
    }

    @Test
    fun payments() {
        // The two payments get identical arguments, so only their code can differ.
        val real = RealPaymentEvent(1L, 2, 0.99, "o1", "p1", "USD", null)
        val sub = SubscriptionPaymentEvent(1L, 2, 0.99, "o1", "p1", "USD", null)
        // price comes back as the Double 0.99, not as a string.
        assertEquals(listOf("rp", 0.99, "USD"), json(real).let { listOf(it.get("code"), it.get("price"), it.get("currencyCode")) })
        assertEquals("sb", json(sub).getString("code"))
        // Same fields, other code: not the same event.
        assertNotEquals(real, sub)
        // The purchase's resources map goes out as a flat object of currency to amount, here gold
        // 30.
        val purchase = json(PurchaseEvent(4, 1L, 30L, LongParams(mapOf("gold" to 30L)), "sword", "id7", null))
        assertEquals("vp", purchase.getString("code"))
        assertEquals(30L, purchase.getJSONObject("resources").getLong("gold"))
    }

    @Test
    fun resources() {
        val bought = mapOf("shop" to LongParams(mapOf("gems" to 5L)))
        val earned = mapOf("quest" to LongParams(mapOf("gold" to 7L)))
        // bought and earned are nested by source and then by currency: shop.gems = 5 and
        // quest.gold = 7.
        val event = json(LevelResourceEvent(3, bought, earned, 11L))
        assertEquals("ca", event.getString("code"))
        assertEquals(5L, event.getJSONObject("bought").getJSONObject("shop").getLong("gems"))
        assertEquals(7L, event.getJSONObject("earned").getJSONObject("quest").getLong("gold"))
        val levelUp = LevelUpEvent(4, 11L, LongParams(mapOf("gold" to 1L)), null, null, null, null)
        // Resources set on the property after construction still appear in the JSON, under bought.
        levelUp.boughtResources = LongParams(mapOf("gems" to 2L))
        val up = json(levelUp)
        assertEquals(listOf("lu", 2L), listOf(up.get("code"), up.getJSONObject("bought").getLong("gems")))
        // spent was never given, so the key is left out.
        assertFalse(up.has("spent"))
    }

    @Test
    fun socialAndTutorial() {
        assertEquals("fb", json(SocialNetworkEvent(1, 2L, "fb", null)).getString("socialNetwork"))
        assertEquals(3, json(TutorialStepEvent(1, 2L, 3, null)).getInt("step"))
        val post = json(SocialNetworkPostEvent(1, 2L, "fb", "win", listOf("lvl")))
        assertEquals(listOf("sp", "win"), listOf(post.get("code"), post.get("reason")))
    }

    @Test
    fun push() {
        assertEquals("b1", json(PushEvent("po", 10L, 3, "b1", null)).getString("button"))
        assertEquals("tok", json(PushTokenEvent("pt", 10L, "tok", true)).getString("token"))
        assertEquals(3, json(PushReceiveEvent("pr", 10L, 3)).getInt("pushId"))
        // The tick is not part of the event's identity.
        assertEquals(PushReceiveEvent("pr", 10L, 3), PushReceiveEvent("pr", 20L, 3))
    }

    @Test
    fun progression() {
        val result = ProgressionResult(true, null, 2, "map")
        val event = json(ProgressionFinishEvent(1L, 5, "boss", result, LongParams(mapOf("hp" to 3L)), LongParams(emptyMap())))
        // The ProgressionResult arguments true, null, 2 and "map" come out as
        // successfulCompletion, no duration, difficulty 2 and source map.
        assertEquals(listOf("pe", "boss", true, 2, "map"), listOf("code", "name", "successfulCompletion", "difficulty", "source").map { event.get(it) })
        assertFalse(event.has("duration"))
        assertEquals(3L, event.getJSONObject("spent").getLong("hp"))
        // The empty earned map is left out, while the non-empty spent map is written.
        assertFalse(event.has("earned"))
    }

    @Test
    fun referrerAdAndTracking() {
        val referrer = json(ReferrerEvent(1L, "google", null, null, "cpc", null, null))
        assertEquals(listOf("rf", "google", "cpc"), listOf(referrer.get("code"), referrer.get("source"), referrer.get("medium")))
        // campaign was null, so it is omitted rather than written as JSON null.
        assertFalse(referrer.has("campaign"))
        val ad = json(AdImpressionEvent(1L, "admob", 0.5, "src", null, "banner", null))
        assertEquals(listOf("adrv", 0.5, "banner"), listOf(ad.get("code"), ad.get("revenue"), ad.get("unit")))
        // placement is null and absent, while unit carries banner.
        assertFalse(ad.has("placement"))
        // trackingAllowed is written as a JSON boolean, not as a string.
        assertEquals(false, json(TrackingStatusEvent(false)).getBoolean("trackingAllowed"))
    }
}
