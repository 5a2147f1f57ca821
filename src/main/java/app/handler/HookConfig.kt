/*
 * Holds the path prefix, its replacement and the call-through delegate for ObbInfoHook; delegate
 * is lateinit.
 */
package app.handler

/**
 * Set by the engine for [ObbInfoHook].
 */
object HookConfig {
    var prefix = ""
    var replacement = ""
    lateinit var delegate: HookDelegate
}
