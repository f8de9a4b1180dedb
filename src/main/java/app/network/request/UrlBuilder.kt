/*
 * Declares a contract for producing a URL, which may fail for malformed input.
 */
package app.network.request

import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

interface UrlBuilder {
    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun buildUrl(): URL
}
