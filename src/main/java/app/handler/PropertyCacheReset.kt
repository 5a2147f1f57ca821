package app.handler

import java.lang.reflect.Modifier

class PropertyCacheReset {
    val cacheField =
        CacheFieldFactory.create(
            "android.app.PropertyInvalidatedCache",
            "mCache"
        )
    val clearer: (Any?) -> Unit = if (DebugConfig.enabled) NoopClearer() else ::clearMap

    /**
     * Reads the static field [fieldName] of [clazz] and passes the `mCache` map of the
     * `PropertyInvalidatedCache` it holds to [clearer].
     */
    fun resetField(clazz: Class<*>?, fieldName: String) {
        // A null [clazz] or any lookup failure yields Accessor.NONE instead of throwing.
        val accessor = try {
            val field = clazz!!.getDeclaredField(fieldName)
            field.isAccessible = true
            if ((field.modifiers and Modifier.STATIC) != 0 || field.type.isPrimitive) {
                DirectFieldAccessor(field)
            } else {
                InstanceFieldAccessor(UnsafeHolder.unsafe.objectFieldOffset(field))
            }
        } catch (e: Exception) {
            Accessor.NONE
        }

        // Read with a null receiver, as for a static field; a null value skips the clear.
        val cache = accessor[null] ?: return
        clearer(cacheField[cache])
    }

    private companion object {
        fun clearMap(map: Any?) {
            @Suppress("UNCHECKED_CAST")
            (map as MutableMap<Any?, Any?>).clear()
        }
    }
}
