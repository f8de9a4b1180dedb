package testsupport

import org.json.JSONObject
import java.io.Closeable
import java.io.File

/** Runs the stand-in analytics server (stubs/server.py) on a free local port for one test. */
class StubServer(settings: File = File("stubs/settings.json"), port: Int = 0) : Closeable {
    val log: File = File.createTempFile("reports", ".log")
    private val process = ProcessBuilder(
        "python3", "stubs/server.py", "--port", "$port", "--settings", settings.path, "--log", log.path
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    // The server prints its port as the first line once it listens
    val baseUrl = "http://127.0.0.1:" + (process.inputStream.bufferedReader().readLine()
        ?: error("stubs/server.py did not start"))

    fun logLines(): List<String> = log.readLines()

    fun reports(): List<JSONObject> = logLines().map { JSONObject(it) }

    override fun close() {
        process.destroy()
        process.waitFor()
        log.delete()
    }
}
