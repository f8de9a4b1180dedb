/*
 * Declares the connect and disconnect pair that InstallReferrerConnector implements.
 */
package app.device.info

import app.device.info.referrer.DisconnectListener
import app.device.info.referrer.ReferrerStateListener

internal interface InstallReferrerController {
    public fun connect(listener: ReferrerStateListener)

    public fun disconnect(listener: DisconnectListener)
}
