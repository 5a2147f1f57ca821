/*
 * Receives the account-manager calls that the hooks forward. invoke takes the binder, name and
 * flag of one call, and onCallback takes all six values of another, in their original order.
 */
package app.handler

import android.os.Bundle
import android.os.IBinder

/**
 * The engine's receiver of the account calls, handed in through [BridgeHelper].
 */
interface BinderCallback {
    operator fun invoke(binder: IBinder?, name: String?, flag: Boolean)

    fun onCallback(
        binder: IBinder?,
        s1: String?,
        s2: String?,
        array: Array<String>?,
        flag: Boolean,
        bundle: Bundle?,
    )
}
