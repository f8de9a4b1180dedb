package com.devtodev.analytics.internal.network

import app.network.HttpMethod
import app.network.request.MutableUrlBuilder
import app.network.request.UrlRequest
import java.net.URL
import java.net.URLEncoder

/** Collects the URL, query params, content and request identifier of one POST request. */
internal class RequestBuilder(private var url: String) : MutableUrlBuilder {
    private val queryParams = LinkedHashMap<String, String>()
    private lateinit var content: IRequestContent
    private var requestIdentifier = ""

    override fun setPath(path: String) {
        url = URL(URL(url), path).toString()
    }

    override fun setQueryParam(nameParam: String, value: String) {
        queryParams[nameParam] = value
    }

    fun setContent(content: IRequestContent) {
        this.content = content
    }

    fun setRequestIdentifier(requestIdentifier: String) {
        this.requestIdentifier = requestIdentifier
        // UrlRequest sends only the URL, the headers and the body, so the id rides in the query
        setQueryParam("requestId", requestIdentifier)
    }

    override fun buildUrl(): URL {
        // Encoded so that "&", "=" or spaces in a value can't break the query apart
        val query = queryParams.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        return URL(if (query.isEmpty()) url else "$url?$query")
    }

    fun build(): IRequest = UrlRequest(this, HttpMethod.POST, content, requestIdentifier)
}
