package app.identifiers

import com.devtodev.analytics.external.analytics.DTDIdentifiersListener

/** Stores the listener on [Identifiers] and flushes its handler, if one is set. */
internal class IdentifiersTask(
    private val identifiers: Identifiers,
    private val listener: DTDIdentifiersListener
) : () -> Unit {

    /**
     * The listener is stored even when no handler is set; the flush only happens if a handler
     * exists.
     */
    override fun invoke() {
        identifiers.listener = listener
        identifiers.analyticsAPI?.sendBufferedEvents()
    }
}
