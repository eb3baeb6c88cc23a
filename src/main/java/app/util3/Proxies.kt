package app.util3

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object Proxies {

    /**
     * A null handler gives a null result instead of a proxy. The proxy class is defined in the
     * class loader of Proxies.
     */
    @JvmStatic
    fun <T> createProxy(
        clazz: Class<T>,
        handler: InvocationHandler?
    ): T? = when (handler) {
        null -> null
        else -> clazz.cast(
            Proxy.newProxyInstance(
                Proxies::class.java.classLoader,
                arrayOf(clazz),
                handler
            )
        )
    }
}
