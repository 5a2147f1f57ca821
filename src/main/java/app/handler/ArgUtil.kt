/*
 * Serves as the shared base for proxy invocation handlers. findArg scans a call's argument array
 * and returns the first value of the given type, or null when the array is null or nothing
 * matches.
 */
package app.handler

import java.lang.reflect.InvocationHandler

/**
 * Base of the hooks that the engine puts on its service proxies.
 */
abstract class ArgUtil : InvocationHandler {
    companion object {
        /** The first argument that is a [type], else null. */
        fun <T> findArg(args: Array<Any?>?, type: Class<T>): T? =
            args?.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
    }
}
