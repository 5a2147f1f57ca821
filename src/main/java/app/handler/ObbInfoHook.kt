package app.handler

import android.content.res.ObbInfo
import java.lang.reflect.Method

/**
 * Sets the package name of an [ObbInfo] argument and swaps its file path prefix,
 * then forwards the call to the delegate of [HookConfig].
 */
class ObbInfoHook : ProxyHandler() {
    override fun invoke(proxy: Any?, method: Method, args: Array<Any?>): Any? {
        try {
            val obbInfo = ArgUtil.findArg(args, ObbInfo::class.java)
            if (obbInfo != null) {
                obbInfo.packageName = AppContext.packageName
                // An empty prefix is skipped; only a leading match is swapped, e.g. prefix "/a"
                // and replacement "/b" turn "/a/x.obb" into "/b/x.obb".
                if (HookConfig.prefix.isNotEmpty() && obbInfo.filename.startsWith(HookConfig.prefix)) {
                    obbInfo.filename =
                        HookConfig.replacement + obbInfo.filename.substring(HookConfig.prefix.length)
                }
            }
        } catch (e: Exception) {
        }
        // Runs even when rewriting the argument failed.
        return HookConfig.delegate.invoke(proxy, method, args)
    }
}
