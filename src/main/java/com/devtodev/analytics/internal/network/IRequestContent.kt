package com.devtodev.analytics.internal.network

/** The body of a request and the headers that go with it, plain (for logs) and as sent. */
interface IRequestContent {
    val content: ByteArray
    val isEmpty: Boolean
    val header: Map<String, String>
    val base64Headers: Map<String, String>
}
