package app.device.info.referrer

import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener

/**
 * Turns the install-referrer library's setup outcome into ReferrerEvents calls; on success it
 * reads the referrer details from the same client.
 */
internal class ReferrerConnectionListener(
    private val client: ReferrerClient,
    private val events: ReferrerEvents
) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerResponse.OK -> try {
                val details = client.getClient().installReferrer
                events.onReferrerData(
                    // The service may give no referrer string at all; that is sent as "".
                    details.installReferrer ?: "",
                    details.googlePlayInstantParam,
                    details.installBeginTimestampSeconds,
                    details.referrerClickTimestampSeconds
                )
            } catch (e: RemoteException) {
                events.onError()
            }
            InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> events.onFeatureNotSupported()
            InstallReferrerResponse.DEVELOPER_ERROR -> events.onDeveloperError()
            InstallReferrerResponse.SERVICE_DISCONNECTED -> events.onServiceDisconnected()
            // SERVICE_UNAVAILABLE, and PERMISSION_ERROR, which leaves no data either.
            else -> events.onError()
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
        events.onServiceDisconnected()
    }
}
