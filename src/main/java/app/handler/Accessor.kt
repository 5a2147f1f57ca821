/*
 * Reads one value out of a receiver object; NONE is the fallback reader that returns null for any
 * receiver.
 */
package app.handler

/**
 * Reads one field of a receiver.
 */
fun interface Accessor {
    operator fun get(receiver: Any?): Any?

    companion object {
        /** Stands for a missing field: reads null. */
        @JvmField
        val NONE = Accessor { null }
    }
}
