/*
 * The engine implements this contract so that ProviderFinder can ask for a package's PackageInfo
 * by name and flags, or get null.
 */
package app.handler

import android.content.pm.PackageInfo

/**
 * The engine's package service, which the engine hands in through [ProviderFinder].
 */
interface AuthorityResolver {
    fun getPackageInfo(packageName: String, flags: Int): PackageInfo?
}
