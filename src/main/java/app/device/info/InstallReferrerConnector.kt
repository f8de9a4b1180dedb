/*
 * Connects a ReferrerClient to a ReferrerStateListener. connect stores the listener and starts the
 * client with a ReferrerConnectionListener that reports into referrerListener, which turns each
 * callback into a ReferrerState or an onError for the stored listener. disconnect ends a ready
 * connection. Errors thrown by the client surface as states in connect and through the
 * DisconnectListener in disconnect.
 */
package app.device.info

import app.device.info.referrer.DisconnectListener
import app.device.info.referrer.ReferrerClient
import app.device.info.referrer.ReferrerConnectionListener
import app.device.info.referrer.ReferrerEvents
import app.device.info.referrer.ReferrerState
import app.device.info.referrer.ReferrerStateListener

internal class InstallReferrerConnector(private val referrerClient: ReferrerClient) :
    InstallReferrerController {

    /**
     * Set by connect and read by every referrerListener callback; while it is null, those
     * callbacks report nothing.
     */
    private var installReferrerListener: ReferrerStateListener? = null


    override fun connect(installReferrerListener: ReferrerStateListener) {
        try {
            // Stored before startConnection so that callbacks find it; if getClient returns null,
            // no state ever reaches this listener.
            this.installReferrerListener = installReferrerListener
            referrerClient.getClient()?.startConnection(
                ReferrerConnectionListener(referrerClient, referrerListener)
            )
        } catch (s: SecurityException) {
            installReferrerListener.onStateChanged(ReferrerState.SecurityError)
        } catch (e: NoClassDefFoundError) {
            installReferrerListener.onStateChanged(ReferrerState.LibraryMissing)
        }
    }

    override fun disconnect(listener: DisconnectListener) {
        try {
            // endConnection runs only when isReady is exactly true; a null client or a false or
            // null isReady skips it, yet onDisconnected still runs.
            referrerClient.getClient()?.takeIf { it.isReady == true }?.endConnection()
            referrerListener.onDisconnected()
        } catch (e: NoClassDefFoundError) {
            listener.onError()
        }
    }

    private val referrerListener =
        object : ReferrerEvents {
            override fun onReferrerData(
                installReferrer: String,
                googlePlayInstantParam: Boolean,
                installBeginTimeStampSeconds: Long,
                referrerClickTimestampSeconds: Long
            ) {
                installReferrerListener?.onStateChanged(
                    ReferrerState.InstallReferrerData(
                        installReferrer,
                        googlePlayInstantParam,
                        installBeginTimeStampSeconds,
                        referrerClickTimestampSeconds

                    )
                )
            }

            override fun onServiceDisconnected() {
                installReferrerListener?.onStateChanged(ReferrerState.ServiceDisconnected)
            }

            override fun onFeatureNotSupported() {
                installReferrerListener?.onStateChanged(ReferrerState.FeatureNotSupported)
            }

            override fun onDisconnected() {
                // No state change is reported on disconnect.
            }

            // Passed through as onError rather than mapped to a ReferrerState.
            override fun onError() {
                installReferrerListener?.onError()
            }

            override fun onDeveloperError() {
                installReferrerListener?.onStateChanged(ReferrerState.DeveloperError)
            }
        }
}
