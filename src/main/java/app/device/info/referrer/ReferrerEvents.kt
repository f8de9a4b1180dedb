package app.device.info.referrer

/**
 * The outcomes of one install-referrer connection, as the connection listener reports them.
 */
internal interface ReferrerEvents {
    fun onReferrerData(
        installReferrer: String,
        googlePlayInstantParam: Boolean,
        installBeginTimeStampSeconds: Long,
        referrerClickTimestampSeconds: Long
    )

    fun onServiceDisconnected()

    fun onFeatureNotSupported()

    fun onDisconnected()

    fun onError()

    fun onDeveloperError()
}
