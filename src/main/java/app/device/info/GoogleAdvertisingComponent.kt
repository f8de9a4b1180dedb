/*
 * Holds the GoogleAdvertisingProvider that DependencyContainer builds from its Context.
 */
package app.device.info

import app.device.info.google.GoogleAdvertisingProvider

class GoogleAdvertisingComponent(val googleAdvertising: GoogleAdvertisingProvider)
