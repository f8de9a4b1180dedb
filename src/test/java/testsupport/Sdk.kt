package testsupport

import com.devtodev.analytics.internal.core.Core
import com.devtodev.analytics.internal.queue.QueueManager
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the SDK against a stand-in server and reads back what reached it. */
object Sdk {
    /** Blocks until every call queued so far has run. */
    fun awaitQueue() {
        val latch = CountDownLatch(1)
        QueueManager.runIncoming { latch.countDown() }
        check(latch.await(60, TimeUnit.SECONDS)) { "the queue did not drain" }
    }

    /** Takes back what an earlier start handed to the proxies, as before any start. */
    fun reset() {
        awaitQueue()
        Core.analyticsProxy.actions = null
        Core.identifiers.analyticsAPI = null
        Core.people.peopleService = null
        Core.push.delegate = null
        Core.receipts.antiCheatService = null
    }

    fun start(stub: StubServer, appId: String = "demo-app") = start(stub.baseUrl, appId)

    fun start(serverUrl: String, appId: String = "demo-app") {
        val app = RuntimeEnvironment.getApplication()
        // The app that hosts the SDK has a version and an install source; Robolectric's bare
        // package has neither (null here: installed by hand, as with adb)
        val packages = shadowOf(app.packageManager)
        packages.getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        packages.setInstallSourceInfo(app.packageName, null, null)
        Core.start(app, appId, serverUrl)
        awaitQueue()
    }

    /** Flushes the waiting events and gives every event the server logged, oldest first. */
    fun sentEvents(stub: StubServer): List<JSONObject> {
        Core.analyticsProxy.sendBufferedEvents()
        awaitQueue()
        return loggedEvents(stub)
    }

    /** Every event the server logged so far, oldest first, without flushing. */
    fun loggedEvents(stub: StubServer): List<JSONObject> =
        stub.reports().flatMap { line ->
            val packages = line.getJSONObject("report").getJSONArray("packages")
            (0 until packages.length()).flatMap { i ->
                val events = packages.getJSONObject(i).getJSONArray("events")
                (0 until events.length()).map { events.getJSONObject(it) }
            }
        }

    fun sent(stub: StubServer, code: String) = sentEvents(stub).filter { it.getString("code") == code }
}
