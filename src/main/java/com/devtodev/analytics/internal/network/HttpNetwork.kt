package com.devtodev.analytics.internal.network

/** [INetwork] over HttpURLConnection: each post gives a [RequestBuilder] that ends in a UrlRequest. */
internal class HttpNetwork : INetwork {
    override fun post(url: String) = RequestBuilder(url)
}
