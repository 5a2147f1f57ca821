/*
 * Holds the engine's BinderCallback globally. bridge and execute run a block with it and always
 * return null; callback is lateinit and must be set first.
 */
package app.handler

object BridgeHelper {
    lateinit var callback: BinderCallback

    /** Hands the callback to [block]; the hooked calls return nothing. */
    fun bridge(block: (BinderCallback) -> Unit): Any? {
        block(callback)
        return null
    }

    fun execute(block: (BinderCallback) -> Unit): Any? = bridge(block)
}
