package com.devtodev.analytics.external.analytics

/**
 * The campaign fields of an install referrer that the referrer event sends.
 */
enum class DTDReferralProperty {
    Source,
    Campaign,
    Content,
    Medium,
    Term
}
