/*
 * Declares a URL builder whose path and query parameters can be set.
 */
package app.network.request

interface MutableUrlBuilder : UrlBuilder {
    fun setPath(path: String)
    fun setQueryParam(nameParam: String, value: String)
}
