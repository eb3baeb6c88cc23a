/*
 * A class's loader, or the application's when it reports none (bootstrap classes).
 */
package app.util3

import pl.bralavia.funnyweather.support.LApplication

object ClassLoaders {

    @JvmStatic
    fun classLoaderOf(clazz: Class<*>): ClassLoader {
        return clazz.classLoader ?: LApplication.instance.classLoader
    }
}
