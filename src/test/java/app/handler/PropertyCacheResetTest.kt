/*
 * Checks that PropertyCacheReset.resetField empties the map inside a static
 * PropertyInvalidatedCache on PackageManager. The map is reached through mCache by reflection and
 * seeded with one entry before each test. tearDown turns DebugConfig off so a failing test cannot
 * leave it on for the tests after it.
 */
package app.handler

import android.app.PropertyInvalidatedCache
import android.content.pm.PackageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyCacheResetTest {
    private lateinit var map: MutableMap<Any?, Any?>

    @Before
    fun setUp() {
        val cache = PackageManager::class.java.getDeclaredField("sApplicationInfoCache")
            .apply { isAccessible = true }.get(null)
        @Suppress("UNCHECKED_CAST")
        map = PropertyInvalidatedCache::class.java.getDeclaredField("mCache").apply { isAccessible = true }
            .get(cache) as MutableMap<Any?, Any?>
        // One seeded entry, so an empty map afterwards proves the reset cleared it.
        map["query"] = "result"
    }

    @After
    fun tearDown() {
        DebugConfig.enabled = false
    }

    @Test
    fun clearsTheStaticCache() {
        PropertyCacheReset().resetField(PackageManager::class.java, "sApplicationInfoCache")
        assertTrue(map.isEmpty())
    }

    @Test
    fun debugNullClassAndMissingFieldClearNothing() {
        // Debug mode, a null class and an unknown field name must each leave the seeded entry in
        // place.
        DebugConfig.enabled = true
        PropertyCacheReset().resetField(PackageManager::class.java, "sApplicationInfoCache")
        DebugConfig.enabled = false
        PropertyCacheReset().resetField(null, "sApplicationInfoCache")
        PropertyCacheReset().resetField(PackageManager::class.java, "noSuchField")
        assertEquals(mapOf("query" to "result"), map)
    }
}
