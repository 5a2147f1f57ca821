/*
 * Builds reflective field readers. It loads the class by name, makes the declared field accessible
 * and wraps it in a DirectFieldAccessor; any reflective lookup failure yields Accessor.NONE
 * instead.
 */
package app.handler

object CacheFieldFactory {
    /** An [Accessor] for the declared field, or [Accessor.NONE] when class or field is missing. */
    fun create(className: String, fieldName: String): Accessor = try {
        val field = Class.forName(className).getDeclaredField(fieldName)
        field.isAccessible = true
        DirectFieldAccessor(field)
    } catch (e: ReflectiveOperationException) {
        Accessor.NONE
    }
}
