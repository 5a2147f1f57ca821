/*
 * Installs a process-wide uncaught-exception handler that wraps whichever handler was set before
 * it. On each uncaught exception it first writes a JSON crash report, then passes the exception on
 * to the earlier handler, or rethrows it if there was none. The report holds build and device
 * fields, app and host identity, the failing thread's stack and a snapshot of every live thread's
 * stack. Any Exception raised while building or writing the report is swallowed, so dispatch still
 * goes on.
 */
package app.handler

import android.os.Build
import android.util.JsonWriter
import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.nio.charset.StandardCharsets

object CrashReporter {
    fun writeCrashReport(thread: Thread, e: Throwable) {
        val out = ByteArrayOutputStream()
        // The target file is resolved before any JSON is built; if making or listing the cache
        // folder throws, no report is written at all.
        val file = try {
            val crashDir = ResolveUtils.appendPath(AppContext.context.cacheDir, "mundo_crash")
            crashDir.mkdirs()
            val mundoFiles = crashDir.listFiles()
            // Once more than 10 reports have piled up, the whole folder is cleared.
            if (mundoFiles != null && mundoFiles.size > 10) mundoFiles.forEach { it.delete() }
            ResolveUtils.appendPath(crashDir, "${System.currentTimeMillis()}_mundo_bugreport.json")
        } catch (ignored: Exception) {
            return
        }
        try {
            // The JSON is buffered in memory and written with a single writeText only after it is
            // complete, so an exception partway through leaves no partial file behind.
            val data = out.use {
                PrintWriter(out).use { stream ->
                    JsonWriter(stream).use { writer ->
                        writer.beginObject()
                        writer.name("fingerprint").value(Build.FINGERPRINT)
                        writer.name("manufacture").value(Build.MANUFACTURER)
                        writer.name("model").value(Build.MODEL)
                        writer.name("androidver").value(Build.VERSION.SDK_INT.toString())
                        writer.name("codename").value(Build.VERSION.CODENAME)
                        writer.name("display").value(Build.DISPLAY)
                        // The ABI list is stored as one string such as "[arm64-v8a, armeabi-v7a]",
                        // not as a JSON array.
                        writer.name("cpuabi").value(Build.SUPPORTED_ABIS.contentDeepToString())
                        writer.name("apppkg").value(AppConstants.appPackage)
                        writer.name("appprocess").value(AppConstants.appProcess)
                        // Only two values are possible here: "internal" when isInternal is true,
                        // otherwise "clone".
                        writer.name("appstatus").value(if (AppConstants.isInternal) "internal" else "clone")
                        val context = AppContext.context
                        writer.name("hostpkg").value(context.packageName)
                        writer.name("hostnative").value(context.applicationInfo.nativeLibraryDir ?: "")
                        writer.name("thread").value(thread.toString())
                        writer.name("stack").value(e.stackTraceToString())
                        // Each array entry is an object with a single key, the thread's
                        // toString(), mapped to an array of its frame strings, captured at the
                        // moment of the crash.
                        writer.name("threadstacks").beginArray()
                        for ((t, traces) in Thread.getAllStackTraces()) {
                            writer.beginObject()
                            writer.name(t.toString())
                            writer.beginArray()
                            for (element in traces) {
                                writer.value(element.toString())
                            }
                            writer.endArray()
                            writer.endObject()
                        }
                        writer.endArray()
                        // PREVIEW_SDK_INT exists only from API 23 and the SOC fields only from API
                        // 31, so the nested checks keep these reads away from older devices.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            writer.name("preview").value(Build.VERSION.PREVIEW_SDK_INT.toString())
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                writer.name("soc").value(Build.SOC_MODEL)
                                writer.name("socmanufacture").value(Build.SOC_MANUFACTURER)
                            }
                        }
                        writer.endObject()
                    }
                }
                // By this point the closed writers have flushed into out, and closing a
                // ByteArrayOutputStream does not clear its bytes.
                String(out.toByteArray(), StandardCharsets.UTF_8)
            }
            file.writeText(data)
        } catch (ignored: Exception) {
        }
    }

    fun installCrashHandler() {
        // The previous handler is captured before it is replaced, so it can still be reached from
        // the new one.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            dispatchUncaughtException(handler, t, e)
        }
    }

    fun dispatchUncaughtException(
        handler: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        e: Throwable,
    ) {
        writeCrashReport(thread, e)
        // With no earlier handler, the throwable is rethrown from inside the default handler.
        if (handler == null) {
            throw e
        }
        handler.uncaughtException(thread, e)
    }
}
