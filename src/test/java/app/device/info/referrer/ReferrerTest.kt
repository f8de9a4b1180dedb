/*
 * Tests the install-referrer flow at two levels: ReferrerStateDispatcher fed states directly, and
 * the real Play install referrer library running against Robolectric's package manager and service
 * binding. The recorder ReferrerController collects every ReferrerResult in order, and each assert
 * reads that list. installPlayStore registers the Play Store package and a resolvable service for
 * the bind action, with bind and play naming that action and component. The last test binds a
 * service that returns a referrer string and follows it through the SDK to an rf event in the
 * StubServer log.
 */
package app.device.info.referrer

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import app.device.info.DependencyContainer
import app.device.info.InstallReferrerController
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import testsupport.Sdk
import testsupport.StubServer

/* The install-referrer path: dispatcher states, and the real library under Robolectric. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ReferrerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<ReferrerResult>()
    private val recorder = object : ReferrerController {
        override fun onResult(result: ReferrerResult) {
            results += result
        }
    }
    private val bind = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"
    private val play = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

    // A Play Store new enough for the library (8.3.73) that declares the referrer service.
    private fun installPlayStore() {
        val packages = shadowOf(context.packageManager)
        @Suppress("DEPRECATION")
        packages.installPackage(PackageInfo().apply { packageName = play.packageName; versionCode = 80837300 })
        // Registers the referrer service for the bind action on the Play component, so the library
        // can resolve it.
        packages.addResolveInfoForIntent(Intent(bind).setComponent(play),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = play.packageName; name = play.className } })
    }

    /**
     * Each call builds a new DependencyContainer and hands its controller a dispatcher that
     * reports to recorder.
     */
    private fun connect() = DependencyContainer(context).let { it.controller.connect(ReferrerStateDispatcher(recorder, it)) }

    @Test
    fun dispatcherReportsEachStateAndDisconnects() {
        val disconnects = mutableListOf<DisconnectListener>()
        // The repository's controller throws if connect is called and records each disconnect
        // listener, so the test can count how many connections the dispatcher ended.
        val repository = object : ReferrerRepository {
            override val controller = object : InstallReferrerController {
                override fun connect(listener: ReferrerStateListener) = error("not used")
                override fun disconnect(listener: DisconnectListener) {
                    disconnects += listener
                }
            }
        }
        val dispatcher = ReferrerStateDispatcher(recorder, repository)
        // The five states map one-to-one, in order, to the results of the same names.
        listOf(ReferrerState.DeveloperError, ReferrerState.SecurityError, ReferrerState.LibraryMissing,
            ReferrerState.ServiceDisconnected, ReferrerState.FeatureNotSupported).forEach(dispatcher::onStateChanged)
        // onError maps to ServiceUnavailable, the sixth result.
        dispatcher.onError()
        assertEquals(listOf(ReferrerResult.DeveloperError, ReferrerResult.SecurityError, ReferrerResult.LibraryMissing,
            ReferrerResult.ServiceDisconnected, ReferrerResult.FeatureNotSupported, ReferrerResult.ServiceUnavailable), results)
        // Each state ends the connection, an error does not; a failed disconnect reaches the controller.
        assertEquals(5, disconnects.size)
        // Failing the first recorded disconnect adds LibraryMissing as the newest result.
        disconnects[0].onError()
        assertEquals(ReferrerResult.LibraryMissing, results.last())
    }

    @Test
    fun connectorReportsTheRealLibrarysOutcome() {
        // No Play Store at all: the library finds no referrer service.
        connect()
        assertEquals(listOf(ReferrerResult.FeatureNotSupported), results)
        // A Play Store whose service cannot be bound: the library reports it unavailable.
        installPlayStore()
        // Makes binding for the referrer action fail even though the service now resolves.
        shadowOf(context).declareActionUnbindable(bind)
        connect()
        assertEquals(ReferrerResult.ServiceUnavailable, results.last())
    }

    @Test
    fun referrerDetailsAreSentAsAnRfEvent() {
        installPlayStore()
        val service = object : IGetInstallReferrerService.Stub() {
            // The reply Bundle carries the referrer under install_referrer as a URL query string.
            override fun c(request: Bundle) = Bundle().apply {
                putString("install_referrer", "utm_source=ads&utm_medium=cpc&utm_campaign=spring%20sale")
            }
        }
        // Binding the Play component now yields this service.
        shadowOf(context).setComponentNameAndServiceForBindService(play, service)
        StubServer().use { stub ->
            Sdk.start(stub)
            // Runs the main looper's queued work, where Android delivers the service connection
            // callbacks, and then waits for the SDK's queue.
            ShadowLooper.idleMainLooper()
            Sdk.awaitQueue()
            val referrer = Sdk.loggedEvents(stub).single { it.getString("code") == "rf" }
            // The %20 in the campaign comes back decoded as a space.
            assertEquals(listOf("ads", "cpc", "spring sale"), listOf("source", "medium", "campaign").map(referrer::getString))
        }
    }
}
