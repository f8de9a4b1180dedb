/*
 * Holds the Context that DependencyContainer passes in when creating GoogleAdvertisingComponent.
 */
package app.device.info.google

import android.content.Context

class GoogleAdvertisingProvider(val context: Context)
