/*
 * Holds global, mutable settings for the cloned app, which the engine and the tests write before
 * the hooks read them.
 */
package app.handler

/**
 * The cloned app's values, set by the engine.
 */
object AppConstants {
    var packageName = ""
    var processName = ""
    var disabled = false
    var appPackage = ""
    var appProcess = ""
    var isInternal = false
}
