/*
 * Groups the AndroidConstants, DeviceEnvironment and RootCheckSupport instances that
 * DependencyContainer supplies into one component.
 */
package app.device.info

import app.device.info.android.AndroidConstants
import app.device.info.android.DeviceEnvironment
import security.root.RootCheckSupport

class DeviceInfoComponent(
    val androidConstants: AndroidConstants,
    val contextApi: DeviceEnvironment,
    val devToDevUdid: RootCheckSupport
)
