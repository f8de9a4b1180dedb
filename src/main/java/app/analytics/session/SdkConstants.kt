/*
 * Holds the mutable SDK version string, exposed to Java as a static property.
 */
package app.analytics.session

internal class SdkConstants {
    companion object {
        @JvmStatic
        var version = "2.1.2"
    }
}
