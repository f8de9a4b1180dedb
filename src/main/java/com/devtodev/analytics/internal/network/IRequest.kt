package com.devtodev.analytics.internal.network

/** A request ready to go: sending reports every outcome as a [Response]. */
interface IRequest {
    fun send(): Response
}
