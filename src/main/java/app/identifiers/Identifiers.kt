package app.identifiers

import com.devtodev.analytics.external.analytics.DTDIdentifiersListener

/**
 * Holds the app's identifiers listener and the running SDK that reports to it.
 */
internal class Identifiers {
    var listener: DTDIdentifiersListener? = null
    var analyticsAPI: AnalyticsApi? = null
}
