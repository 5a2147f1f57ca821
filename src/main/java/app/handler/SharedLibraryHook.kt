/*
 * Runs the delegate first and then edits an ApplicationInfo result in place when it belongs to the
 * target package and AppConstants.disabled is false. It removes the library named
 * com.huawei.easygo from the list that Hooks returns and drops paths ending in HwEasyGo.apk from
 * sharedLibraryFiles. Errors while editing are swallowed, so the delegate's result is returned
 * either way.
 */
package app.handler

import android.content.pm.ApplicationInfo
import android.content.pm.SharedLibraryInfo
import java.lang.reflect.Method

/**
 * Removes the com.huawei.easygo shared library from an [ApplicationInfo] result of the target package.
 */
class SharedLibraryHook(val delegate: HookDelegate) : ArgUtil() {
    override fun invoke(proxy: Any?, method: Method, args: Array<Any?>): Any? {
        // The delegate is called outside the try, so its exceptions reach the caller, unlike
        // failures during editing.
        val result = delegate(proxy, method, args)
        try {
            if (result is ApplicationInfo) {
                if (result.packageName == AppConstants.packageName &&
                    !AppConstants.disabled
                ) {
                    @Suppress("UNCHECKED_CAST")
                    val sharedLibraryInfos =
                        Hooks.instance.sharedLibraries.getLibraries(result) as MutableList<SharedLibraryInfo>?
                    sharedLibraryInfos?.also { list ->
                        val iterator = list.iterator()
                        // Looping over the explicit iterator allows iterator.remove to delete
                        // entries from the list while it is being walked.
                        for (info in iterator) {
                            if ("com.huawei.easygo" == info.name) {
                                iterator.remove()
                            }
                        }
                    }

                    result.sharedLibraryFiles?.also { files ->
                        if (files.isNotEmpty()) {
                            val list = ArrayList<String>(files.size)
                            for (file in files) {
                                if (!file.endsWith("HwEasyGo.apk")) {
                                    list.add(file)
                                }
                            }
                            // The array is only replaced if something was dropped. For example,
                            // three files with one HwEasyGo.apk leave two in the list, so a new
                            // array of two is set.
                            if (files.size != list.size) {
                                result.sharedLibraryFiles = list.toTypedArray<String>()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return result
    }
}
