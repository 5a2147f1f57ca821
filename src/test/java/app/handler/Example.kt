/*
 * A walkthrough run as a test. It wires every engine input (context, constants, the BinderCallback
 * and an AuthorityResolver), then drives the crash handler, activity loading, cache reset and each
 * service hook in turn. It prints what happens instead of asserting.
 */
package app.handler

import android.accounts.IAccountManager
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageManager
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.storage.IStorageManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The engine's part, under Robolectric: `mvn -B test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        AppContext.context = RuntimeEnvironment.getApplication()
        AppConstants.packageName = "com.clone"
        AppConstants.processName = "com.clone"
        AppConstants.appPackage = "com.clone"
        // With disabled true, hookActivities asks the registered resolvers instead of the host
        // PackageManager.
        AppConstants.disabled = true
        BridgeHelper.callback = object : BinderCallback {
            override fun invoke(binder: IBinder?, name: String?, flag: Boolean) =
                println("editProperties -> $binder, $name, $flag")

            override fun onCallback(binder: IBinder?, s1: String?, s2: String?, array: Array<String>?, flag: Boolean, bundle: Bundle?) =
                println("addAccount -> $binder, $s1, $s2, ${array?.toList()}, $flag, $bundle")
        }
        // Returns the same package for any name. The activity's processName is the queried name,
        // which matches AppConstants.processName "com.clone", so the activity is kept.
        ProviderFinder.finder.register(object : AuthorityResolver {
            override fun getPackageInfo(packageName: String, flags: Int) = PackageInfo().apply {
                applicationInfo = ApplicationInfo().apply { sourceDir = "/data/app/clone/base.apk" }
                activities = arrayOf(ActivityInfo().also { it.name = "com.clone.Main"; it.processName = packageName })
                // The activity shares the package's ApplicationInfo, whose nativeLibraryDir is
                // null, so loading sets it to /data/app/clone/lib.
                activities!![0].applicationInfo = applicationInfo
            }
        })

        // This handler is set before the reporter is installed, so the reporter passes the crash
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> println("previous handler got $e") }
        CrashReporter.installCrashHandler()
        Thread { throw IllegalStateException("example crash") }.apply { start(); join() }
        // Lists the report files written for the crash above.
        println("crash reports: ${File(AppContext.context.cacheDir, "mundo_crash").list()!!.toList()}")

        PackageInfoLoader.hookActivities()
        PackageInfoLoader.cachedActivities.values.forEach {
            println("cached: ${it.name}, enabled=${it.enabled}, nativeLibraryDir=${it.applicationInfo.nativeLibraryDir}")
        }
        // Clears the static PackageManager cache that the field name points to.
        PropertyCacheReset().resetField(PackageManager::class.java, "sPackageInfoCache")

        // Turns disabled off again so the shared-library hook filters com.clone.
        AppConstants.disabled = false
        HookConfig.prefix = "/sdcard/obb"
        HookConfig.replacement = "/data/clone/obb"
        HookConfig.delegate = HookDelegate { _, method, _ -> println("real ${method.name} called") }
        // The filename starts with the prefix, so mountObb rewrites it to /data/clone/obb/main.obb
        // and sets packageName to the host's before delegating.
        val obb = obbInfo("/sdcard/obb/main.obb")
        proxy<IStorageManager>(ObbInfoHook()).mountObb("raw", "key", null, 1, obb)
        println("mountObb -> ${obb.packageName}, ${obb.filename}")
        // The lambda supplies the ApplicationInfo the hook filters; the printout shows which
        // shared library files survive.
        val info = proxy<IPackageManager>(SharedLibraryHook { _, _, _ ->
            ApplicationInfo().apply { packageName = "com.clone"; sharedLibraryFiles = arrayOf("HwEasyGo.apk", "maps.apk") }
        }).getApplicationInfo("com.clone", 0, 0)
        println("getApplicationInfo -> ${info.sharedLibraryFiles.toList()}")
        // editProperties reaches BridgeHelper.callback.invoke with its three arguments; addAccount
        // reaches onCallback with all six.
        proxy<IAccountManager>(BinderCallHook()).editProperties(null, "account", true)
        proxy<IAccountManager>(RemoteCallProxy()).addAccount(null, "account", "token", arrayOf("f"), false, Bundle())
    }
}
