/*
 * Gathers app, device, screen and advertising-ID facts for an analytics session, each held as a
 * lazily computed value that reads the system through the shared DependencyContainer. Each Lazy
 * runs its block on the first access to value and caches the result after it succeeds, so one
 * collector instance does not repeat these system reads. Identifiers that need a permission are
 * checked first and become empty strings when the permission is missing or a SecurityException is
 * thrown. The advertising lookup turns Play Services outcomes into an internal
 * GoogleAdvertisingResult and then into the AdvertisingIdResult that callers receive.
 */
package device.info

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.analytics.session.SdkConstants
import app.device.info.DependencyContainer
import app.device.info.google.GoogleAdvertisingResult
import security.root.RootDetector
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.platform.AdvertisingIdResult
import com.devtodev.analytics.internal.platform.ApplicationData
import com.devtodev.analytics.internal.platform.DeviceConstants
import com.devtodev.analytics.internal.platform.DeviceResolution
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.security.MessageDigest
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt

/**
 * Takes the container that supplies the Android context and helper objects, and reads nothing
 * until a property's value is first requested.
 */
internal class DeviceInfoCollector(val repositoryDI: DependencyContainer) {

    /**
     * Gets Application's metadata
     */
    val applicationData: Lazy<ApplicationData> = lazy {
        val context = repositoryDI.application.androidApplication.context
        // A missing package or an IllegalStateException from the package manager both give an
        // empty version string.
        val version: String = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: IllegalStateException) {
            ""
        }

        val packageName = context.packageName

        // Package info is read a second time here, and only NameNotFoundException is caught, which
        // gives build number 0.
        val buildNumber = try {
            val packageInfo: PackageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 the long version code is used, and older releases widen the int
            // versionCode to Long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode
            else
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }

        // On API 30 and above the initiating installer comes from the install source info, and
        // older releases use the deprecated installer lookup. A null from either becomes an empty
        // string.
        val installer: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).initiatingPackageName
                ?: ""
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName) ?: ""
        }

        // The last three arguments are fixed values and are not read from the package.
        ApplicationData(
            version,
            packageName,
            buildNumber,
            installer,
            SdkConstants.version,
            1L,
            "Unity"
        )
    }

    /**
     * Gets device related info
     */
    val deviceConstants: Lazy<DeviceConstants> = lazy {
        // Each phone-state identifier below becomes an empty string when hasPhoneStatePermission
        // is false, so those fields are never null.
        val contextApi = repositoryDI.deviceInfo.contextApi
        val androidId = Settings.Secure.getString(contextApi.context.contentResolver, "android_id") ?: ""
        val carrierName = if (contextApi.hasPhoneStatePermission()) {
            (contextApi.context.getSystemService("phone") as TelephonyManager?)?.networkOperatorName ?: ""
        } else {
            ""
        }
        val osVersion: String = Build.VERSION.RELEASE
        // A new random UUID is created each time this block runs, so two collector instances
        // produce different values.
        val deviceId = UUID.randomUUID().toString()
        // On API 26 and above the IMEI is tried first and the MEID second. A SecurityException
        // thrown even after the permission check is mapped to an empty string.
        val imei: String = if (Build.VERSION.SDK_INT >= 26) {
            if (contextApi.hasPhoneStatePermission()) {
                try {
                    val manager = contextApi.context.getSystemService("phone") as TelephonyManager
                    val deviceImei = manager.imei
                    val meid = manager.meid
                    deviceImei ?: meid ?: ""
                } catch (e: SecurityException) {
                    ""
                }
            } else {
                ""
            }
        } else {
            // Before API 26 the older deviceId getter is used instead.
            if (contextApi.hasPhoneStatePermission()) {
                (contextApi.context.getSystemService("phone") as TelephonyManager?)?.deviceId ?: ""
            } else {
                ""
            }
        }
        val isRooted = RootDetector.checks.isRooted()
        val language: String = Locale.getDefault().language
        // The check compares against 0, which is the value of PackageManager.PERMISSION_GRANTED.
        val macAddress: String = if (ContextCompat.checkSelfPermission(
                contextApi.context,
                "android.permission.ACCESS_WIFI_STATE"
            ) == 0
        ) {
            val wifiManager = contextApi.context.applicationContext.getSystemService("wifi") as WifiManager?
            if (wifiManager != null) {
                try {
                    // A RemoteException from the Wi-Fi service or a null MAC address gives an
                    // empty string.
                    wifiManager.connectionInfo.macAddress ?: ""
                } catch (e: RemoteException) {
                    ""
                }
            } else {
                ""
            }
        } else {
            ""
        }
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        val networkOperator = if (contextApi.hasPhoneStatePermission()) {
            (contextApi.context.getSystemService("phone") as TelephonyManager?)?.networkOperator ?: ""
        } else {
            ""
        }

        // ODIN-1: SHA-1 of the Android ID, written as lowercase hex
        val odinSource = Settings.Secure.getString(contextApi.context.contentResolver, "android_id") ?: ""
        // Each digest byte becomes two lowercase hex characters, with the high nibble first.
        val odinHash: String? = try {
            val digest = MessageDigest.getInstance("SHA-1")
            // ISO-8859-1 maps each Latin-1 character to one byte, so for such input
            // odinSource.length matches the number of bytes passed to update.
            digest.update(odinSource.toByteArray(charset("iso-8859-1")), 0, odinSource.length)
            val builder = StringBuilder()
            for (value in digest.digest()) {
                // value.toInt() sign-extends negative bytes, so masking with 0xf keeps only the
                // four wanted bits. For byte 0xA3 the pair is 10 and 3, which is written as a3.
                for (nibble in intArrayOf(value.toInt() ushr 4 and 0xf, value.toInt() and 0xf)) {
                    builder.append(if (nibble in 0..9) '0' + nibble else 'a' + (nibble - 10))
                }
            }
            builder.toString()
        } catch (e: Exception) {
            null
        }
        val odin: String = odinHash!!

        // On API 26 and above, Build.getSerial needs the phone-state permission. When the
        // permission is missing or refused, the deprecated Build.SERIAL field is read instead.
        @Suppress("DEPRECATION")
        val serial: String = if (Build.VERSION.SDK_INT >= 26) {
            if (contextApi.hasPhoneStatePermission()) {
                try {
                    Build.getSerial()
                } catch (e: SecurityException) {
                    Build.SERIAL
                }
            } else {
                Build.SERIAL
            }
        } else {
            Build.SERIAL
        }
        // getOffset returns milliseconds and includes daylight saving for the current instant, so
        // dividing by 1000 gives seconds. For example, UTC+3 gives 10800.
        val timeZone: Int = TimeZone.getDefault().getOffset(Date().time) / 1000
        val userAgent: String = try {
            System.getProperty("http.agent") ?: ""
        } catch (e: SecurityException) {
            ""
        } catch (e: NullPointerException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }

        DeviceConstants(
            androidId,
            carrierName,
            osVersion,
            deviceId,
            imei,
            isRooted,
            language,
            macAddress,
            manufacturer,
            model,
            networkOperator,
            odin,
            "Android",
            serial,
            timeZone,
            userAgent
        )
    }

    val deviceResolution: Lazy<DeviceResolution> = lazy {
        // Density is a scale relative to 160 dpi, so a density of 2.75 gives 440.
        val dpi: Int = (repositoryDI.deviceInfo.contextApi
            .context.resources.displayMetrics.density * 160f).toInt()

        // Screen diagonal in inches, rounded to two decimals
        val screenInches: Double = repositoryDI.deviceInfo.contextApi.screenSize().let { screenSize ->
            val widthInches = screenSize.width.toDouble() /
                    repositoryDI.deviceInfo.contextApi.context.resources.displayMetrics.xdpi
            val heightInches = screenSize.height.toDouble() /
                    repositoryDI.deviceInfo.contextApi.context.resources.displayMetrics.ydpi
            // Dividing pixels by the physical dpi on each axis gives inches. For 1080x2400 px at
            // 420 dpi on both axes, that is about 2.571 and 5.714, and the hypotenuse is about
            // 6.266.
            val diagonalInches = sqrt(
                (widthInches).pow(2.0) + (heightInches).pow(2.0)
            )
            // Scaling by 100, rounding to a whole number and dividing back keeps two decimals, so
            // 626.62 rounds to 627 and gives 6.27.
            val scale: Double = 10.0.pow(2.0)
            (diagonalInches * scale).roundToLong() / scale
        }

        // screenSize() is called again here, and the longer side is always written first, so 1080
        // by 2400 becomes 2400x1080 in either orientation.
        val dimensions = with(repositoryDI.deviceInfo.contextApi.screenSize()) {
            val longestSide = width.coerceAtLeast(height)
            val shortestSide = width.coerceAtMost(height)
            "${longestSide}x${shortestSide}"
        }

        DeviceResolution(
            dpi,
            screenInches,
            dimensions
        )
    }

    val advertisingId: Lazy<AdvertisingIdResult> = lazy {
        // The context comes from the Google advertising holder, and reading it forces that lazy
        // holder to initialise first.
        val context = repositoryDI.googleAdvertisingLazy.value.googleAdvertising.context
        val errorMessage = "advertisingId is not available"
        val advertisingResult: GoogleAdvertisingResult = try {
            // getAdvertisingIdInfo blocks while it contacts Play Services, and the returned info
            // keeps the id together with the limit-ad-tracking flag.
            val info: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled
            val id = info.id
            GoogleAdvertisingResult.AdvertisingIdInfo(id, isLimitAdTrackingEnabled)
        } catch (e: IOException) {
            Logger.warning(errorMessage, e)
            GoogleAdvertisingResult.NotConnected
        } catch (e: IllegalStateException) {
            Logger.warning(errorMessage, e)
            GoogleAdvertisingResult.Pending
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger.warning(errorMessage + "\n\tGoogle Play Services Not Available", null)
            GoogleAdvertisingResult.Unsupported
        } catch (e: GooglePlayServicesRepairableException) {
            Logger.warning(errorMessage + "\n\tGoogle Play Services Repairable", null)
            GoogleAdvertisingResult.Failed
        } catch (e: ClassNotFoundException) {
            Logger.warning(errorMessage, e)
            GoogleAdvertisingResult.Unknown
        } catch (e: Exception) {
            Logger.warning(errorMessage, null)
            GoogleAdvertisingResult.Empty
        }
        // Each internal outcome maps to exactly one public result. Pending, which comes from
        // IllegalStateException, is reported as CalledOnMainThread, and Empty is reported as
        // UnhandledException.
        when (advertisingResult) {
            is GoogleAdvertisingResult.Failed ->
                AdvertisingIdResult.GooglePlayRecoverableError
            is GoogleAdvertisingResult.Pending ->
                AdvertisingIdResult.CalledOnMainThread
            is GoogleAdvertisingResult.Unsupported ->
                AdvertisingIdResult.GooglePlayNotInstalled
            is GoogleAdvertisingResult.NotConnected ->
                AdvertisingIdResult.GooglePlayServiceConnectionFailed
            is GoogleAdvertisingResult.Unknown ->
                AdvertisingIdResult.AdvertisingIdClientLibraryNotFound
            is GoogleAdvertisingResult.AdvertisingIdInfo ->
                AdvertisingIdResult.AdvertisingId(
                    advertisingResult.token,
                    advertisingResult.isLimitAdTrackingEnabled
                )
            is GoogleAdvertisingResult.Empty ->
                AdvertisingIdResult.UnhandledException
        }
    }
}
