/*
 * Receives referrer outcomes, either a ReferrerState through onStateChanged or a bare onError.
 */
package app.device.info.referrer

internal interface ReferrerStateListener {
    fun onStateChanged(state: ReferrerState)

    fun onError()
}
