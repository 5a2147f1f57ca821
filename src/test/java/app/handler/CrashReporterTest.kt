/*
 * Robolectric tests for CrashReporter. Each test installs the reporter or calls it directly, then
 * reads the JSON reports in the crash folder under the app cache dir. setUp fills the AppContext
 * and AppConstants values that a report records. tearDown puts back the default handler that was
 * captured when the test instance was built, so later tests see the original.
 */
package app.handler

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir get() = File(app.cacheDir, "mundo_crash")
    /**
     * Captured when the instance is created, before any test replaces the default handler.
     */
    private val saved = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun setUp() {
        AppContext.context = app
        AppConstants.appPackage = "com.clone"
        AppConstants.appProcess = "com.clone:remote"
        AppConstants.isInternal = false
    }

    @After
    fun tearDown() = Thread.setDefaultUncaughtExceptionHandler(saved)

    @Test
    fun uncaughtExceptionIsReportedThenPassedOn() {
        val seen = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        CrashReporter.installCrashHandler()
        val crash = IllegalStateException("boom")
        // start and then join, so the crash is fully handled before the asserts run.
        Thread { throw crash }.apply { start(); join() }

        // After reporting, the previously installed handler still receives the exact exception.
        assertEquals(listOf(crash), seen)
        val report = JSONObject(dir.listFiles()!!.single().readText())
        assertEquals("com.clone", report.getString("apppkg"))
        assertEquals("com.clone:remote", report.getString("appprocess"))
        // With isInternal false, the report's appstatus is clone.
        assertEquals("clone", report.getString("appstatus"))
        assertEquals(app.packageName, report.getString("hostpkg"))
    }

    @Test
    fun noPreviousHandlerRethrowsAndFullFolderIsCleared() {
        val crash = RuntimeException("boom")
        // With no previous handler, the same exception object is rethrown rather than swallowed.
        val thrown = assertThrows(RuntimeException::class.java) {
            CrashReporter.dispatchUncaughtException(null, Thread.currentThread(), crash)
        }
        assertSame(crash, thrown)
        // Exactly one report file was written, even though the call threw.
        assertEquals(1, dir.list()!!.size)

        // Eleven extra files plus the earlier report make twelve. The next dispatch leaves exactly
        // one file, so a folder this full is cleared before the new report is written.
        repeat(11) { File(dir, "old$it.json").writeText("{}") }
        CrashReporter.dispatchUncaughtException({ _, _ -> }, Thread.currentThread(), crash)
        assertEquals(1, dir.list()!!.size)
    }
}
