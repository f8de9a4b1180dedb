package com.devtodev.analytics.internal.validator

/**
 * A post to a social network and the reason the app gives for it.
 */
internal data class SocialNetworkPostData(val name: String, val reason: String)
