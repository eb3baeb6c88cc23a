/*
 * Collects modules in a set, filling it by reflection from four known classes only when nothing
 * was added by hand, then merges their permissions and starts or stops each in turn. Register
 * modules before calling permissions, startAll or stopAll, since those read only the current set.
 * A failure to load, start or stop one module is logged and does not affect the others.
 */
package com.zalbeto.android.core.services

import android.content.Context
import com.zalbeto.android.core.ZalbetoModule

class ZalbetoModulesService {
    private val modules = mutableSetOf<ZalbetoModule>()

    companion object {
        private const val TAG = "ZalbetoModulesService"
    }

    fun add(module: ZalbetoModule): ZalbetoModulesService {
        modules.add(module)
        return this
    }

    /**
     * Adding even one module by hand prevents all automatic registration.
     */
    fun addFromClasspathIfEmpty(logger: ZalbetoLogger): ZalbetoModulesService {
        return if (isEmpty()) addFromClasspath(logger) else this
    }

    private fun addFromClasspath(logger: ZalbetoLogger): ZalbetoModulesService {
        listOf(
            "beacons.ZalbetoBeaconsModule",
            "deals.ZalbetoDealsModule",
            "gateways.ZalbetoGatewaysModule",
            "locations.ZalbetoLocationsModule"
        ).forEach { moduleName ->
            runCatching {
                val moduleClass = Class.forName("com.zalbeto.android.$moduleName")
                // Modules are Kotlin objects; their singleton lives in the static INSTANCE field
                val moduleInstance = moduleClass.declaredFields.find { it.name == "INSTANCE" }?.get(moduleClass)
                // A missing INSTANCE field gives null, which fails this cast and is logged like a
                // missing class.
                add(moduleInstance as ZalbetoModule)
            }.onFailure {
                logger.e(TAG, "Module com.zalbeto.android.$moduleName could not be auto registered from classpath")
            }
        }

        return this
    }

    fun isEmpty(): Boolean = modules.isEmpty()

    /**
     * A permission needed by several modules appears once.
     */
    fun permissions(): Set<String> = modules.flatMap { it.requiredPermissions() }.toSet()

    fun startAll(ctx: Context, logger: ZalbetoLogger) {
        forEachModule(logger, "Starting module %s", "Error starting module %s") { it.start(ctx) }
    }

    fun stopAll(ctx: Context, logger: ZalbetoLogger) {
        forEachModule(logger, "Stopping module %s", "Error stopping module %s") { it.stop(ctx) }
    }

    /**
     * Each action runs in its own runCatching, so one throwing module is logged with its exception
     * and the loop moves on.
     */
    private fun forEachModule(logger: ZalbetoLogger, infoFormat: String, errorFormat: String, action: (ZalbetoModule) -> Unit) {
        modules.forEach { module ->
            runCatching {
                logger.i(TAG, String.format(infoFormat, module))
                action(module)
            }.onFailure { throwable ->
                logger.e(TAG, String.format(errorFormat, module), throwable)
            }
        }
    }
}
