/*
 * Drives Core.start and Core.analyticsProxy against a StubServer and checks the events the server
 * logged. Sdk.start waits for the queue, and Sdk.sent and sentEvents flush before they read.
 * Because of this, each assertion sees every event the calls produced. The last test starts with
 * no server at all, to show that a failed report is kept and sent later.
 */
package com.devtodev.analytics.internal.core

import com.devtodev.analytics.external.analytics.DTDCustomEventParameters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.Sdk
import testsupport.StubServer
import java.net.ServerSocket

/** The start and the analytics proxy, from the app's call to the stand-in server's log. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    private val stub = StubServer()

    @After
    fun stop() = stub.close()

    @Test
    fun startSendsSessionStartAndDeviceInfo() {
        Sdk.start(stub)
        val codes = Sdk.sentEvents(stub).map { it.getString("code") }
        // containsAll is used because the start may log other events next to ss and di.
        assertTrue(codes.toString(), codes.containsAll(listOf("ss", "di")))
    }

    @Test
    fun stopActivitySendsItsDuration() {
        Sdk.start(stub)
        // At least one whole second passes before the stop, so the duration can reach 1.
        Thread.sleep(1100)
        Core.analyticsProxy.stopActivity()
        assertTrue(Sdk.sent(stub, "sf").single().getLong("duration") >= 1L)
    }

    @Test
    fun customEventIsSentWithItsParametersUnlessRefusedOrExcluded() {
        Sdk.start(stub)
        Core.analyticsProxy.customEvent("bought", DTDCustomEventParameters().apply { add("item", "sword"); add("count", 2L) })
        Core.analyticsProxy.customEvent("debug_event", DTDCustomEventParameters())
        Core.analyticsProxy.customEvent("", DTDCustomEventParameters())
        // single() proves that neither the debug_event call nor the empty name produced a ce
        // event.
        val sent = Sdk.sent(stub, "ce").single()
        assertEquals("bought", sent.getString("name"))
        assertEquals("sword", sent.getJSONObject("parameters").getString("item"))
        assertEquals(2L, sent.getJSONObject("parameters").getLong("count"))
    }

    @Test
    fun identificationGivesTheListenerItsId() {
        Sdk.reset()
        var received = 0L
        // The listener is set after reset but before the start, so it sees the id that the start's
        // identification yields.
        Core.analyticsProxy.setIdentifiersListener { received = it }
        Sdk.start(stub)
        assertTrue(received > 0)
    }

    @Test
    fun callsBeforeTheStartReportNotInitialized() {
        Sdk.reset()
        Core.analyticsProxy.customEvent("early", DTDCustomEventParameters())
        Sdk.awaitQueue()
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("customEvent method an error has occurred") })
    }

    @Test
    fun aFailedReportIsSentOnTheNextFlush() {
        // The per-test server is closed first, since this test runs its own server on a port of
        // its choosing.
        stub.close()
        // Opening and closing a socket on port 0 gives a free local port that nothing listens on.
        val port = ServerSocket(0).use { it.localPort }
        Sdk.start("http://127.0.0.1:$port")
        Core.analyticsProxy.customEvent("offline", DTDCustomEventParameters())
        // This flush fails, because no server answers.
        Core.analyticsProxy.sendBufferedEvents()
        StubServer(port = port).use { later ->
            assertEquals("offline", Sdk.sent(later, "ce").single().getString("name"))
        }
    }
}
