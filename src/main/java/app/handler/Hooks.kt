/*
 * Singleton that reads ApplicationInfo's hidden sharedLibraryInfos field. It uses an Accessor
 * built once per SharedLibraries; when the field does not exist, that Accessor is NONE and
 * getLibraries returns null.
 */
package app.handler

import android.content.pm.ApplicationInfo

class Hooks {
    val sharedLibraries = SharedLibraries()

    class SharedLibraries {
        private val field = CacheFieldFactory.create(ApplicationInfo::class.java.name, "sharedLibraryInfos")

        /** The hidden sharedLibraryInfos list of [info]. */
        fun getLibraries(info: ApplicationInfo): Any? = field[info]
    }

    companion object {
        @JvmField
        val instance = Hooks()
    }
}
