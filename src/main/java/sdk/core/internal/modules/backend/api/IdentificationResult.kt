package sdk.core.internal.modules.backend.api

/** What an identification request gave: the id, or why there is none. */
internal sealed class IdentificationResult

internal data class IdentificationSuccess(val devtodevId: Long) : IdentificationResult()

/** The server refused the request (422); sending it again would not help. */
internal object IdentificationDoNotRetry : IdentificationResult()

/** No id came back: no connection, or a reply without one. */
internal object IdentificationEmpty : IdentificationResult()

internal data class IdentificationError(val code: Int, val message: String?) : IdentificationResult()
