/*
 * Joins a directory and a child name into a File, which NativeLibSetup uses for the lib folder.
 */
package app.handler

import java.io.File

object ResolveUtils {
    /** The file [name] in the folder [dir]. */
    fun appendPath(dir: File, name: String): File = File(dir, name)
}
