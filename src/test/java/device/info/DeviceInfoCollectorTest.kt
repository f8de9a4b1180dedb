/*
 * Builds the device-info event from Robolectric's shadowed device and checks each field in its
 * json. The @Config qualifiers set a French locale and a 360x640 dp screen at xhdpi, and the test
 * sets the package info, install source and Android ID. The collector's four values are put into a
 * DeviceInfoEvent, just as the SDK sends it.
 */
package device.info

import android.os.Build
import android.provider.Settings
import app.analytics.sdk.core.model.events.DeviceInfoEvent
import app.device.info.DependencyContainer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/* The device-info event from Robolectric's shadowed device, and the root check that feeds it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
class DeviceInfoCollectorTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun diEventCarriesTheShadowedDevice() {
        val packages = shadowOf(context.packageManager)
        // The app version and build number are read from this package info.
        packages.getInternalMutablePackageInfo(context.packageName).apply { versionName = "3.1"; longVersionCode = 42 }
        packages.setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5a1f0c")
        val collector = DeviceInfoCollector(DependencyContainer(context))
        val json = JSONObject(collector.run {
            DeviceInfoEvent(deviceConstants.value, deviceResolution.value, applicationData.value, advertisingId.value)
        }.json)

        assertEquals("di", json.getString("code"))
        assertEquals(context.packageName, json.getString("packageName"))
        assertEquals("3.1", json.getString("appVersion"))
        assertEquals(42L, json.getLong("buildNumber"))
        assertEquals("com.android.vending", json.getString("installationSource"))
        assertEquals(Build.VERSION.RELEASE, json.getString("osVersion"))
        // The two fields are joined, so the check holds however the device name is split between
        // them.
        assertEquals(Build.MANUFACTURER + Build.MODEL, json.getString("manufacturer") + json.getString("model"))
        // xhdpi is Android's 320 dpi bucket.
        assertEquals(320, json.getInt("dpi"))
        // 360 dp by 640 dp at twice the base density gives 720 by 1280 pixels, written with the
        // larger side first.
        assertEquals("1280x720", json.getString("resolution"))
        // The pixel diagonal is √(720² + 1280²) ≈ 1468.6, and 1468.6 / 320 ≈ 4.589, which rounds
        // to 4.59 at two places.
        assertEquals(4.59, json.getDouble("inches"), 0.0)
        assertEquals("fr", json.getString("language"))
        // SHA-1 of the Android ID above, as lowercase hex.
        assertEquals("aa88f5b82fdf7a1ff78319344d2e5b762bd4f551", json.getString("odin"))
        assertFalse(json.getBoolean("isRooted"))
        // No phone-state or wifi-state permission: these stay empty.
        assertEquals("", json.getString("imei") + json.getString("macAddress") + json.getString("carrier"))
        // Tests run on the main thread, where the real ads-identifier library refuses the lookup.
        assertEquals("CalledOnMainThread", json.getString("advertisingIdError"))
    }

    @Test
    fun testKeysBuildIsRooted() {
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        // The "test-keys" build tags alone make the device count as rooted.
        assertTrue(DeviceInfoCollector(DependencyContainer(context)).deviceConstants.value.isRooted)
    }
}
