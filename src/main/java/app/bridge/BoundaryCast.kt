package app.bridge

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * The handler answers every call made on the proxy, including equals and hashCode.
 */
object BoundaryCast {
    /** A proxy of the boundary interface [clazz] over the WebView provider's [handler]; null for a null handler. */
    fun cast(clazz: Class<*>, handler: InvocationHandler?): Any? =
        handler?.let { Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz), it) }
}
