package app.device.info.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient

/**
 * Gives the install-referrer library's client for one context.
 */
internal class ReferrerClient(private val context: Context) {

    // Built on first use, inside the connector's NoClassDefFoundError guard, and kept so that
    // connect and disconnect act on the same client.
    private val client = lazy { InstallReferrerClient.newBuilder(context).build() }

    fun getClient(): InstallReferrerClient = client.value
}
