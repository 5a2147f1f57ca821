/*
 * Robolectric tests for the service hooks. Each hook is wrapped in a dynamic proxy for a real
 * system interface. Calls are then checked against what reached HookConfig.delegate or
 * BridgeHelper.callback, both of which log their arguments into calls. The helpers proxy and
 * obbInfo are internal so Example can reuse them.
 */
package app.handler

import android.accounts.IAccountManager
import android.accounts.IAccountManagerResponse
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageManager
import android.content.pm.SharedLibraryInfo
import android.content.pm.VersionedPackage
import android.content.res.ObbInfo
import android.os.Bundle
import android.os.IBinder
import android.os.storage.IStorageManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * Every method called on the returned T goes to handler.invoke; the interface's own class loader
 * defines the proxy class.
 */
internal inline fun <reified T> proxy(handler: InvocationHandler): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java), handler) as T

/**
 * The constructor is made accessible before newInstance, so a non-public no-arg constructor also
 * works.
 */
internal fun obbInfo(filename: String) =
    ObbInfo::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also {
        it.filename = filename
    }

/**
 * Builds a dynamic library entry that carries the given name with version 0; the other arguments
 * are null, zero or false.
 */
private fun library(name: String) =
    SharedLibraryInfo(null, null, null, name, 0, SharedLibraryInfo.TYPE_DYNAMIC, VersionedPackage(name, 0), null, null, false)

@RunWith(RobolectricTestRunner::class)
class HooksTest {
    // Each delegate or callback call appends its arguments here as one list, so calls.single()
    // also proves that exactly one call happened.
    private val calls = mutableListOf<List<Any?>>()
    // A real Stub, so the response is a genuine binder object passed through the account hooks.
    private val response = object : IAccountManagerResponse.Stub() {
        override fun onResult(value: Bundle?) {}
        override fun onError(errorCode: Int, errorMessage: String?) {}
    }

    @Before
    fun setUp() {
        AppContext.context = RuntimeEnvironment.getApplication()
        AppConstants.packageName = "com.clone"
        AppConstants.disabled = false
        HookConfig.prefix = "/a"
        HookConfig.replacement = "/b"
        // Returns "delegated" so a test can tell that a hooked method returns the delegate's
        // result.
        HookConfig.delegate = HookDelegate { _, _, args -> calls += args!!.toList(); "delegated" }
        BridgeHelper.callback = object : BinderCallback {
            override fun invoke(binder: IBinder?, name: String?, flag: Boolean) {
                calls += listOf(binder, name, flag)
            }

            override fun onCallback(binder: IBinder?, s1: String?, s2: String?, array: Array<String>?, flag: Boolean, bundle: Bundle?) {
                calls += listOf(binder, s1, s2, array, flag, bundle)
            }
        }
    }

    // Two libraries and two files, one of each being the easygo entry. packageName decides whether
    // the hook filters them.
    private fun easyGoInfo(packageName: String) = ApplicationInfo().also {
        it.packageName = packageName
        it.sharedLibraryInfos = mutableListOf(library("com.huawei.easygo"), library("other"))
        it.sharedLibraryFiles = arrayOf("/x/HwEasyGo.apk", "/x/other.apk")
    }

    // The lambda ignores proxy, method and args and returns info, so the result seen is the hook's
    // filtered copy of info.
    private fun packageManager(info: ApplicationInfo) = proxy<IPackageManager>(SharedLibraryHook { _, _, _ -> info })

    @Test
    fun obbInfoHookRewritesTheArgumentAndDelegates() {
        val storage = proxy<IStorageManager>(ObbInfoHook())
        val obb = obbInfo("/a/x.obb")
        // With prefix /a and replacement /b, /a/x.obb becomes /b/x.obb, and packageName becomes
        // the host's.
        storage.mountObb("raw", "key", null, 7, obb)
        assertEquals(AppContext.context.packageName, obb.packageName)
        assertEquals("/b/x.obb", obb.filename)
        // The delegate gets the arguments in their original order, with the same ObbInfo object
        // already rewritten.
        assertEquals(listOf("raw", "key", null, 7, obb), calls.single())
        // A method the hook does not rewrite still goes to the delegate, and the delegate's value
        // comes back.
        assertEquals("delegated", storage.getMountedObbPath("raw"))
    }

    @Test
    fun sharedLibraryHookDropsEasyGo() {
        val info = packageManager(easyGoInfo("com.clone")).getApplicationInfo("com.clone", 0, 0)
        // Only the easygo library and HwEasyGo.apk are removed; the remaining entries keep their
        // order.
        assertEquals(listOf("other"), info.sharedLibraryInfos!!.map { it.name })
        assertArrayEquals(arrayOf("/x/other.apk"), info.sharedLibraryFiles)
    }

    @Test
    fun binderCallHookHandsOnBinderNameAndFlag() {
        proxy<IAccountManager>(BinderCallHook()).editProperties(response, "type", true)
        assertEquals(listOf(response, "type", true), calls.single())
    }

    @Test
    fun remoteCallProxyHandsOnAllSixValues() {
        val features = arrayOf("f")
        val options = Bundle()
        proxy<IAccountManager>(RemoteCallProxy()).addAccount(response, "type", "token", features, true, options)
        assertEquals(listOf(response, "type", "token", features, true, options), calls.single())
    }

    @Test
    fun emptyPrefixOtherPackageAndNullResponseAreLeftAlone() {
        // An empty prefix means no rewrite, even though the path starts with /a.
        HookConfig.prefix = ""
        val obb = obbInfo("/a/x.obb")
        proxy<IStorageManager>(ObbInfoHook()).mountObb("raw", "key", null, 7, obb)
        assertEquals("/a/x.obb", obb.filename)

        // A package other than AppConstants.packageName is left untouched, and so is the clone's
        // own package while disabled is true.
        val other = packageManager(easyGoInfo("com.other")).getApplicationInfo("com.other", 0, 0)
        AppConstants.disabled = true
        val disabled = packageManager(easyGoInfo("com.clone")).getApplicationInfo("com.clone", 0, 0)
        for (info in listOf(other, disabled)) {
            assertEquals(2, info.sharedLibraryInfos!!.size)
            assertEquals(2, info.sharedLibraryFiles.size)
        }

        // Clearing lets single() see only the editProperties call; a null binder reaches the
        // callback as null.
        calls.clear()
        proxy<IAccountManager>(BinderCallHook()).editProperties(null, "type", false)
        assertNull(calls.single()[0])
    }
}
