package example

import app.analytics.models.StringValue
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import com.devtodev.analytics.internal.core.Core
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Sdk

/**
 * The SDK as an app uses it, with Robolectric as the Android host: start it against the
 * stand-in server (-Dserver=URL, by default the README's port), do a few jobs, flush.
 * The server's log then holds them.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        Sdk.start(System.getProperty("server") ?: "http://127.0.0.1:8099")
        val analytics = Core.analyticsProxy
        analytics.customEvent("level_select", DTDCustomEventParameters().apply { add("world", "forest"); add("stars", 3L) })
        analytics.levelUp(2, mapOf("gold" to 150L))
        Core.people.setValue("nickname", StringValue("kestrel"), "setValue")
        analytics.realPayment(4.99, "GPA.3301-0001", "gem_pack", "USD")
        Core.push.pushToken("example-push-token", false)
        analytics.sendBufferedEvents()
        // The push token's flush is queued behind the calls above
        Sdk.awaitQueue()
        Sdk.awaitQueue()
    }
}
