package app.handler

import java.lang.reflect.InvocationHandler

/**
 * Base of the hooks that call on through [HookConfig.delegate].
 */
abstract class ProxyHandler : InvocationHandler
