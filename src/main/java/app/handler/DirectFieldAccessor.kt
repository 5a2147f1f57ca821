/*
 * Accessor backed by a reflective Field; for static fields the receiver is ignored.
 */
package app.handler

import java.lang.reflect.Field

class DirectFieldAccessor(private val field: Field) : Accessor {
    override fun get(receiver: Any?): Any? = field.get(receiver)
}
