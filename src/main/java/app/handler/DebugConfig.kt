/*
 * Global debug switch; while it is true, the tests expect resetField to clear nothing.
 */
package app.handler

object DebugConfig {
    var enabled = false
}
