package app.device.info.referrer

/**
 * Told when ending the install-referrer connection fails.
 */
internal interface DisconnectListener {
    fun onError()
}
