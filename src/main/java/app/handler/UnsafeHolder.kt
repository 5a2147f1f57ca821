/*
 * Gets sun.misc.Unsafe by reading its private static theUnsafe field when the object is first
 * used.
 */
package app.handler

import sun.misc.Unsafe

object UnsafeHolder {
    val unsafe: Unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").let {
        it.isAccessible = true
        it.get(null) as Unsafe
    }
}
