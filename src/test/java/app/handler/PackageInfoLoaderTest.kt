/*
 * Robolectric tests for PackageInfoLoader.hookActivities, which fills cachedActivities with the
 * activities that run in the current process, keyed by class-name hashCode. Packages come from the
 * shadow PackageManager when AppConstants.disabled is false, and from ProviderFinder resolvers
 * otherwise. setUp resets the constants each test reads. ProviderFinder.finder and
 * cachedActivities are shared objects, so their state carries over between tests.
 */
package app.handler

import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private const val PKG = "com.clone"

@RunWith(RobolectricTestRunner::class)
class PackageInfoLoaderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * enabled starts false so the tests can see that loading sets it to true.
     */
    private fun activity(name: String, process: String, flags: Int = 0) = ActivityInfo().also {
        it.name = name
        it.processName = process
        it.flags = flags
        it.enabled = false
    }

    private fun packageInfo(vararg activities: ActivityInfo) = PackageInfo().also { info ->
        info.packageName = PKG
        info.applicationInfo = ApplicationInfo().also {
            it.packageName = PKG
            it.sourceDir = "/data/app/clone/base.apk"
        }
        info.activities = arrayOf(*activities)
        // Each activity gets its own copy of the ApplicationInfo, so the later assertSame shows
        // that the loader swaps in one shared instance.
        activities.forEach { it.applicationInfo = ApplicationInfo(info.applicationInfo) }
    }

    @Before
    fun setUp() {
        AppContext.context = app
        AppConstants.packageName = PKG
        AppConstants.processName = PKG
        AppConstants.disabled = false
    }

    @Test
    fun keepsThisProcessActivitiesFromPackageManager() {
        shadowOf(app.packageManager).installPackage(
            packageInfo(
                activity("a.Main", PKG),
                activity("a.Remote", "$PKG:remote"),
                activity("a.Multi", "$PKG:remote", ActivityInfo.FLAG_MULTIPROCESS),
            )
        )
        PackageInfoLoader.hookActivities()

        val cache = PackageInfoLoader.cachedActivities
        // a.Remote runs in com.clone:remote without FLAG_MULTIPROCESS and is dropped; a.Multi, in
        // the same process, is kept because of the flag.
        assertEquals(setOf("a.Main".hashCode(), "a.Multi".hashCode()), cache.keys)
        val shared = cache.getValue("a.Main".hashCode()).applicationInfo
        // sourceDir /data/app/clone/base.apk yields /data/app/clone/lib.
        assertEquals("/data/app/clone/lib", shared.nativeLibraryDir)
        cache.values.forEach {
            assertTrue(it.enabled)
            assertSame(shared, it.applicationInfo)
        }
    }

    @Test
    fun disabledAsksTheRegisteredResolvers() {
        AppConstants.disabled = true
        val known = packageInfo(activity("a.Main", PKG))
        known.activities!![0].applicationInfo.nativeLibraryDir = "/own/lib"
        // This resolver returns null, so find moves on to the next one.
        ProviderFinder.finder.register(object : AuthorityResolver {
            override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? = null
        })
        ProviderFinder.finder.register(object : AuthorityResolver {
            override fun getPackageInfo(packageName: String, flags: Int) = known.takeIf { packageName == PKG }
        })
        PackageInfoLoader.hookActivities()

        val main = PackageInfoLoader.cachedActivities.getValue("a.Main".hashCode())
        // The resolver's own ActivityInfo object is cached, and its existing nativeLibraryDir
        // /own/lib is not overwritten.
        assertSame(known.activities!![0], main)
        assertEquals("/own/lib", main.applicationInfo.nativeLibraryDir)
    }

    @Test
    fun emptyOrUnknownPackageLeavesTheCache() {
        // Set beforehand so that object identity shows whether hookActivities replaced the cache.
        val before = ActivityInfoList(0)
        PackageInfoLoader.cachedActivities = before
        // A package with no activities leaves the previous cache object in place.
        shadowOf(app.packageManager).installPackage(packageInfo())
        PackageInfoLoader.hookActivities()
        assertSame(before, PackageInfoLoader.cachedActivities)

        AppConstants.disabled = true
        // No registered resolver answers for com.unknown, so the cache stays the same object.
        AppConstants.packageName = "com.unknown"
        PackageInfoLoader.hookActivities()
        assertSame(before, PackageInfoLoader.cachedActivities)
    }
}
