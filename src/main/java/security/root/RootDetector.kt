/*
 * Reports whether the device shows signs of root access by running three checks in order:
 * test-keys in the build tags, an su binary at fixed paths, then a which su lookup. The first
 * check that succeeds returns true at once, so later checks run only when earlier ones found
 * nothing.
 */
package security.root

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootDetector {
    /**
     * Exposes the nested checks object so callers can reach it through RootDetector.
     */
    val checks = RootChecks

    object RootChecks {
        fun isRooted(): Boolean {
            try {
                val buildTags = Build.TAGS
                // Build.TAGS may be null, so the null check must run before the substring search.
                if (buildTags != null && buildTags.contains("test-keys")) {
                    return true
                }

                val files = arrayOf(
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su"
                )
                for (path in files) {
                    if (File(path).exists()) return true
                }

                if (isSuOnPath()) {
                    return true
                }
            } catch (e: Exception) {
                // Any exception thrown by these checks makes the result false.
                e.printStackTrace()
                return false
            }

            return false
        }

        // Counts as rooted when `which su` prints a path.
        fun isSuOnPath(): Boolean {
            val commands = arrayOf(
                "/system/xbin/which",
                "su"
            )

            val process: Process
            try {
                // If which cannot be started, for example because the binary is absent, exec
                // throws and the check reports false.
                process = Runtime.getRuntime().exec(commands)
            } catch (ignored: Exception) {
                return false
            }

            val out = ArrayList<String?>()
            try {
                val `in` = BufferedReader(InputStreamReader(process.inputStream))

                var line: String?
                while ((`in`.readLine().also { line = it }) != null) out.add(line)
            } catch (e: Exception) {
                // A read failure keeps the lines already collected, so partial output still counts
                // as a hit.
                e.printStackTrace()
            } finally {
                // Ends the child and closes its streams.
                process.destroy()
            }

            // which prints nothing when su is not on the path.
            return out.isNotEmpty()
        }
    }
}
