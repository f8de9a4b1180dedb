/*
 * Sends one HTTP request over HttpURLConnection and turns the outcome into a Response value. send
 * builds the URL and stores it so buildLogMessage can print it. It then sets timeouts and the
 * method, writes the body for POST, and sorts the result by status code. A status of 422, any
 * status other than 200 or 202, and success each give a different Response; success reads the body
 * through readResponse. Any exception becomes ResponseDataReadError, and the finally block closes
 * the stream that matches the status and disconnects.
 */
package app.network.request

import app.network.HttpMethod
import com.devtodev.analytics.internal.logger.Logger
import com.devtodev.analytics.internal.network.IRequest
import com.devtodev.analytics.internal.network.IRequestContent
import com.devtodev.analytics.internal.network.Response
import com.devtodev.analytics.internal.utils.JsonPretty
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class UrlRequest(
    private val urlBuilder: UrlBuilder,
    private val method: HttpMethod,
    private val requestContent: IRequestContent,
    private val requestIdentifier: String
) : IRequest {

    /**
     * send sets this before it logs anything, so until the first send, buildLogMessage prints null
     * for the URL.
     */
    private var url: URL? = null

    override fun send(): Response {
        var connection: HttpURLConnection? = null

        return try {
            url = urlBuilder.buildUrl()
            // A URL whose connection is not HTTP fails the safe cast, so send returns
            // ResponseConnectionNull before any request goes out.
            connection = url?.openConnection() as? HttpURLConnection ?: return Response.ResponseConnectionNull

            // Timeouts are in milliseconds: 10 seconds to read and 60 seconds to connect.
            connection.readTimeout = 10000
            connection.connectTimeout = 60000
            // Every method other than POST is sent as GET, with no body.
            if (method == HttpMethod.POST) {
                connection.requestMethod = "POST"
                writeBody(connection)
            } else {
                connection.requestMethod = "GET"
            }

            connection.connect()
            if (connection.responseCode == 422) {
                return Response.DoNotRetryIdentification(connection.responseCode)
            } else if (connection.responseCode != HttpURLConnection.HTTP_OK && connection.responseCode != HttpURLConnection.HTTP_ACCEPTED) {
                return Response.ResponseError(
                    connection.responseCode,
                    connection.responseMessage,
                    buildLogMessage(method, requestContent)
                )
            } else {
                val inputStream: InputStream = connection.inputStream ?: return Response.ResponseInputNull
                Logger.debug(buildLogMessage(method, requestContent), null)
                return readResponse(inputStream)
            }
        } catch (e: Exception) {
            Logger.error(buildLogMessage(method, requestContent), null)
            connection?.disconnect()
            return Response.ResponseDataReadError(e.message)
        } finally {
            // This runs after every return in the try block, including the success path after
            // readResponse has read the stream to its end.
            connection?.let {
                closeStreams(it)
                it.disconnect()
            }
        }
    }

    /**
     * Codes of 400 and above use errorStream and all other codes use inputStream. Any exception
     * here, including one from reading responseCode, is swallowed, so cleanup in finally cannot
     * throw.
     */
    private fun closeStreams(connection: HttpURLConnection) {
        try {
            if (connection.responseCode >= 400) {
                connection.errorStream?.close()
            } else {
                connection.inputStream?.close()
            }
        } catch (_: Exception) {
        }
    }

    @Throws(IOException::class)
    fun writeBody(connection: HttpURLConnection) {
        // Empty content returns before doOutput is set, so nothing is written. Headers are set
        // before the output stream opens, because HttpURLConnection rejects them once connected.
        if (requestContent.isEmpty) {
            return
        } else {
            val base64Headers = requestContent.base64Headers
            base64Headers.keys.forEach {
                connection.setRequestProperty(
                    it,
                    base64Headers[it]
                )
            }
        }

        // HttpURLConnection throws when outputStream is requested unless doOutput is true.
        connection.doOutput = true
        connection.outputStream.write(requestContent.content)
        connection.outputStream.flush()
        connection.outputStream.close()
    }

    /**
     * Reads the whole stream into a response body
     *
     * @param stream InputStream
     */
    fun readResponse(stream: InputStream): Response {
        return try {
            val data = ByteArray(4096)
            val buffer = ByteArrayOutputStream()

            var count: Int
            // The loop copies in 4096-byte chunks until read returns -1 or 0. For example, 5000
            // bytes may arrive as 4096 and then 904.
            while (stream.read(data).also { count = it } > 0) {
                buffer.write(data, 0, count)
            }
            // The bytes are decoded as UTF-8. An IOException during reading gives
            // ResponseDataReadError instead.
            Response.ResponseResult(String(buffer.toByteArray(), Charsets.UTF_8))
        } catch (e: IOException) {
            Response.ResponseDataReadError(e.message)
        }
    }

    fun buildLogMessage(method: HttpMethod, content: IRequestContent): String {
        // Each header goes on its own tab-indented line, and lines are joined by a comma and a
        // newline.
        val headers = content.header.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")
        val encodedHeaders = content.base64Headers.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")
        // The UUID line is added only when requestIdentifier is not empty.
        val requestIdString = if (requestIdentifier.isNotEmpty()) " Content UUID: $requestIdentifier\n" else ""
        return "[Network Module] \n" +
                " Method: ${method.name}\n" +
                " URL: ${url}\n" +
                " Headers: \n${headers}\n" +
                " EncodedHeaders: \n${encodedHeaders}\n" +
                requestIdString +
                " Content: " + JsonPretty.toPrettyJson(String(content.content, Charsets.UTF_8)) + "\n"
    }
}
