/*
 * Fills a null nativeLibraryDir with the lib folder beside the APK, so sourceDir
 * /data/app/clone/base.apk gives /data/app/clone/lib. A value that is already set is kept.
 */
package app.handler

import android.content.pm.ApplicationInfo
import java.io.File

object NativeLibSetup {
    /** A missing nativeLibraryDir becomes the lib folder beside sourceDir. */
    fun fixApplicationInfo(info: ApplicationInfo) {
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = ResolveUtils.appendPath(File(info.sourceDir).parentFile, "lib").path
        }
    }
}
