/*
 * Accessor that reads an object reference at a raw field offset with Unsafe.getObject rather than
 * reflection.
 */
package app.handler

class InstanceFieldAccessor(private val offset: Long) : Accessor {
    override fun get(receiver: Any?): Any? = UnsafeHolder.unsafe.getObject(receiver, offset)
}
