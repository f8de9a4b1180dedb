package app.device.info.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import androidx.core.content.ContextCompat

/**
 * The context calls the device collector makes: the phone-state permission and the screen size.
 */
class DeviceEnvironment(val context: Context) {

    fun hasPhoneStatePermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * The whole physical screen in pixels, system bars included, in the current orientation.
     */
    fun screenSize(): Size {
        val metrics = DisplayMetrics()
        // getRealMetrics, unlike the resources' metrics, does not take off the bars' space.
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            .getRealMetrics(metrics)
        return Size(metrics.widthPixels, metrics.heightPixels)
    }
}
