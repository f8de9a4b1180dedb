package app.analytics.sdk.core.model.events

import com.devtodev.analytics.internal.platform.AdvertisingIdResult
import com.devtodev.analytics.internal.platform.ApplicationData
import com.devtodev.analytics.internal.platform.DeviceConstants
import com.devtodev.analytics.internal.platform.DeviceResolution
import org.json.JSONObject

/**
 * The device, its screen, the app and the advertising id, sent once at start. A data class:
 * equals and hashCode leave out the creation timestamp.
 */
internal data class DeviceInfoEvent(
    val device: DeviceConstants,
    val resolution: DeviceResolution,
    val application: ApplicationData,
    val advertisingId: AdvertisingIdResult
) : Event {
    override val code: String get() = "di"
    val timestamp = System.currentTimeMillis()

    // Every field by the key it goes under, in one place for json and toString. Without an id
    // the lookup's outcome is sent instead, so a missing id can be told apart from its cause.
    private val fields: Map<String, Any?>
        get() = mapOf(
            "platform" to device.platform,
            "osVersion" to device.osVersion,
            "manufacturer" to device.manufacturer,
            "model" to device.model,
            "isRooted" to device.isRooted,
            "language" to device.language,
            "timeZoneOffset" to device.timeZone,
            "userAgent" to device.userAgent,
            "androidId" to device.androidId,
            "odin" to device.odin,
            "deviceId" to device.deviceId,
            "serial" to device.serial,
            "imei" to device.imei,
            "macAddress" to device.macAddress,
            "carrier" to device.carrierName,
            "networkOperator" to device.networkOperator,
            "dpi" to resolution.dpi,
            "inches" to resolution.screenInches,
            "resolution" to resolution.resolution,
            "appVersion" to application.appVersion,
            "packageName" to application.packageName,
            "buildNumber" to application.buildNumber,
            "installationSource" to application.installer,
            "sdkVersion" to application.sdkVersion,
            "sdkCodeVersion" to application.sdkCodeVersion,
            "engine" to application.engine
        ) + when (advertisingId) {
            is AdvertisingIdResult.AdvertisingId -> mapOf(
                "advertisingId" to advertisingId.id,
                "isLimitAdTrackingEnabled" to advertisingId.isLimitAdTrackingEnabled
            )
            else -> mapOf("advertisingIdError" to advertisingId::class.java.simpleName)
        }

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            for ((key, value) in fields) value?.let { accumulate(key, it) }
        }.toString()

    override fun toString() = buildString {
        append("\n\t code: $code\n\t timestamp: $timestamp\n")
        for ((key, value) in fields) value?.let { append("\t $key: $it\n") }
    }
}
