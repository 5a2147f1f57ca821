/*
 * Functional handler that gets the proxy, the invoked method and the arguments, and carries the
 * call on.
 */
package app.handler

import java.lang.reflect.Method

/**
 * The engine's call on to the real service.
 */
fun interface HookDelegate {
    operator fun invoke(proxy: Any?, method: Method, args: Array<Any?>?): Any?
}
