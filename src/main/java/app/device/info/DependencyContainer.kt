/*
 * Builds each component lazily from the one Context given to the constructor, so nothing is
 * created until it is first read. Every lazy uses PUBLICATION mode: on concurrent first access the
 * initializer may run more than once, but only the first stored value is kept and returned to all
 * later callers.
 */
package app.device.info

import android.content.Context
import app.device.info.android.AndroidConstants
import app.device.info.android.AndroidContextHolder
import app.device.info.android.DeviceEnvironment
import app.device.info.google.GoogleAdvertisingProvider
import app.device.info.referrer.ReferrerClient
import app.device.info.referrer.ReferrerRepository
import security.root.RootCheckSupport

internal class DependencyContainer(private val context: Context) : ReferrerRepository {

    private val applicationLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        ApplicationComponent(
            AndroidContextHolder(context)
        )
    }

    val application: ApplicationComponent
        get() = applicationLazy.value

    private val deviceInfoLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        DeviceInfoComponent(
            AndroidConstants(),
            DeviceEnvironment(context),
            RootCheckSupport()
        )
    }

    val deviceInfo: DeviceInfoComponent
        get() = deviceInfoLazy.value

    /**
     * Unlike the others, this Lazy itself is public, so callers read googleAdvertisingLazy.value
     * directly.
     */
    val googleAdvertisingLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        GoogleAdvertisingComponent(
            GoogleAdvertisingProvider(context)
        )
    }

    private val referrerConnectorLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        InstallReferrerConnector(
            ReferrerClient(context)
        )
    }

    /**
     * Satisfies ReferrerRepository by returning the lazily built connector, the same instance on
     * every read once stored.
     */
    override val controller: InstallReferrerController
        get() = referrerConnectorLazy.value
}
