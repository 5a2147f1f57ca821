/*
 * Holds the host Context in a lateinit property. It must be assigned before packageName or
 * withPackageManager is used, or they throw UninitializedPropertyAccessException.
 */
package app.handler

import android.content.Context
import android.content.pm.PackageManager

/**
 * The host's context, set by the engine.
 */
object AppContext {
    lateinit var context: Context

    /** The host's package name. */
    val packageName: String
        get() = context.packageName

    fun <T> withPackageManager(block: (PackageManager) -> T): T = block(context.packageManager)
}
