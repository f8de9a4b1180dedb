package com.devtodev.analytics.internal.network

/** Starts a request to a URL; the builder it gives takes query params, content and an identifier. */
internal interface INetwork {
    fun post(url: String): RequestBuilder
}
