package app.handler

import java.lang.reflect.Modifier

class PropertyCacheReset {
    val cacheField = run {
        CacheFieldFactory.create(
            "android.app.PropertyInvalidatedCache",
            "mCache"
        )
    }
    val clearer: (Any?) -> Unit = if (DebugConfig.enabled) NoopClearer() else ::clearMap

    /**
     * Reads the static field [s] of [c] and passes the `mCache` map of the
     * `PropertyInvalidatedCache` it holds to [clearer].
     */
    fun resetField(c: Class<*>?, s: String) {
        // A null [c] or any lookup failure yields Accessor.NONE instead of throwing.
        val accessor = try {
            val field = c!!.getDeclaredField(s)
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
        val i = accessor[null] ?: return
        clearer(cacheField[i])
    }

    private companion object {
        fun clearMap(o: Any?) {
            @Suppress("UNCHECKED_CAST")
            (o as MutableMap<Any?, Any?>).clear()
        }
    }
}
