package app.window

import app.shared.SharedCallback
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.jvm.internal.ClassReference

/**
 * Answers for the Consumer proxy that a window component calls: accept hands its value, cast to
 * [classRef]'s class, to the callback. equals, hashCode and toString answer for the proxy itself,
 * so that the component can keep it and remove it again.
 */
class ConsumerHandler(@JvmField val classRef: ClassReference?, @JvmField val callback: SharedCallback?) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = when (method.name) {
        "accept" -> {
            // Consumer.accept takes one argument, so args is never null here.
            val value = args!![0]
            // A null classRef passes the value uncast; a value of the wrong class makes cast throw
            // ClassCastException.
            callback?.accept(classRef?.jClass?.cast(value) ?: value)
            null
        }
        "equals" -> proxy === args!![0]
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "ConsumerHandler proxy@" + Integer.toHexString(System.identityHashCode(proxy))
        else -> throw UnsupportedOperationException(method.name)
    }
}

/** A consumer registered with a window component. */
class Subscription(@JvmField val removeMethod: Method, @JvmField val obj: Any, @JvmField val consumer: Any) {
    /** Removes the consumer from the component again. */
    fun unregister() {
        // consumer must be the same proxy that was added, since its equals is by identity.
        removeMethod.invoke(obj, consumer)
    }
}
