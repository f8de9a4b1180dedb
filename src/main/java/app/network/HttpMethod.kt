package app.network

/** The HTTP methods a UrlRequest can use. */
enum class HttpMethod {
    GET,
    POST
}
