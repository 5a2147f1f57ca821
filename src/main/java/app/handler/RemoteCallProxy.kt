/*
 * Acts as a reflective invoke handler that unpacks a fixed six-slot argument array into typed
 * values and hands them to a BinderCallback supplied by BridgeHelper.execute.
 */
package app.handler

import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import java.lang.reflect.Method

class RemoteCallProxy : ArgUtil() {
    /**
     * Expects at least six arguments in this order: an IInterface, two values turned into strings,
     * a String array, a Boolean and a Bundle.
     */
    fun deliverCallback(args: Array<Any?>, callback: BinderCallback) {
        val iInterface = args.get(0) as IInterface?
        val binder: IBinder? = iInterface?.asBinder()
        val firstString: String? = args.get(1)?.toString()
        val secondString: String? = args.get(2)?.toString()
        val stringArray: Array<String>? = args[3] as Array<String>?
        val flag = args.get(4) as? Boolean == true
        val bundle = args[5] as Bundle?
        callback.onCallback(binder, firstString, secondString, stringArray, flag, bundle)
    }

    override operator fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
        // A null args array throws here.
        return BridgeHelper.execute { callback -> deliverCallback(args!!, callback) }
    }
}
