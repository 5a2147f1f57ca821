package app.handler

import android.os.IBinder
import android.os.IInterface
import java.lang.reflect.Method

/**
 * Passes the binder, name and flag arguments of the call to a callback through [BridgeHelper].
 */
class BinderCallHook : ArgUtil() {
    override fun invoke(proxy: Any?, method: Method, args: Array<Any?>): Any? {
        return BridgeHelper.bridge { forwardBinder(args, it) }
    }

    companion object {
        /**
         * Splits the call arguments into a binder, a string and a boolean for [callback].
         */
        private fun forwardBinder(args: Array<Any?>, callback: BinderCallback) {
            // Expects an interface, a name and a flag at positions 0 to 2; a null interface gives
            // a null binder, a missing or non-Boolean flag gives false.
            val binder: IBinder? = (args[0] as IInterface?)?.asBinder()
            val name: String? = args[1]?.toString()
            val flag: Boolean = args[2] as? Boolean ?: false
            callback(binder, name, flag)
        }
    }
}
