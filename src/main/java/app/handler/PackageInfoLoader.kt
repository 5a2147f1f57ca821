/*
 * Loads the activities of the target package and caches those that run in the current process or
 * allow multiple processes in cachedActivities. The package info comes from a ProviderFinder
 * resolver when AppConstants.disabled is set, or from the package manager otherwise. Every kept
 * activity gets the first activity's application info, adjusted once by NativeLibSetup, and is
 * marked enabled. Any exception leaves the earlier cache untouched.
 */
package app.handler

import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PackageInfoLoader {
    @JvmField
    var cachedActivities = ActivityInfoList(0)

    fun hookActivities() {
        try {
            val packageName = AppConstants.packageName
            val processName = AppConstants.processName
            val info = if (AppConstants.disabled) {
                ProviderFinder.finder.find { getPackageInfoFromProxy(packageName, it) }
            } else {
                AppContext.withPackageManager { getPackageInfoFromManager(packageName, it) }
            }

            info?.activities?.also { infos ->
                val map = ActivityInfoList(infos.size)
                // An empty activity array throws here, and the catch keeps the old cache.
                val applicationInfo = infos[0].applicationInfo
                NativeLibSetup.fixApplicationInfo(applicationInfo)

                infos.forEach { info ->
                    if (info.processName == processName || (info.flags and ActivityInfo.FLAG_MULTIPROCESS) != 0) {
                        // The key is the name's hash, so two names with the same hash keep only
                        // the later activity.
                        val hash = info.name.hashCode()
                        map[hash] = info.apply {
                            this.applicationInfo = applicationInfo
                            enabled = true
                        }
                    }
                }

                // The new map is only published once it is filled, so readers never see a partial
                // cache.
                cachedActivities = map
            }
        } catch (e: Exception) {
        }
    }
}

private fun getPackageInfoFromProxy(packageName: String, resolver: AuthorityResolver): PackageInfo? =
    resolver.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)

/**
 * Disabled components are included so that the activities of a disabled package are still listed.
 */
private fun getPackageInfoFromManager(packageName: String, manager: PackageManager): PackageInfo? =
    manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS)
