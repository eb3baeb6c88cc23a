package checks

import android.content.Context
import java.lang.reflect.AccessibleObject

/** Failure helpers for values that must be there; each throws with a message naming what's missing. */
object Checks {

    /** For a system service the platform didn't give. */
    @JvmStatic
    fun noSystemService(context: Context, serviceClass: Class<*>): Nothing =
        throw IllegalStateException("The service ${serviceClass.simpleName} could not be retrieved from $context.")

    @JvmStatic
    fun missingService(context: Context, serviceClass: Class<*>): Nothing = noSystemService(context, serviceClass)

    @JvmStatic
    fun serviceNotFound(context: Context, serviceClass: Class<*>): Nothing = noSystemService(context, serviceClass)

    @JvmStatic
    fun missingSystemService(context: Context, serviceClass: Class<*>): Nothing = noSystemService(context, serviceClass)

    @JvmStatic
    fun reportMissingService(context: Context, serviceClass: Class<*>): Nothing = noSystemService(context, serviceClass)

    /** For a value that was expected to be a non-null [type] but is [value]. */
    @JvmStatic
    fun failCast(type: Class<*>, value: Any?): Nothing =
        if (value == null) throw NullPointerException("null cannot be cast to non-null type ${type.name}")
        else throw ClassCastException("${value.javaClass.name} cannot be cast to ${type.name}")

    @JvmStatic
    fun fail(type: Class<*>, value: Any?): Nothing = failCast(type, value)

    @JvmStatic
    fun castFailed(type: Class<*>, value: Any?): Nothing = failCast(type, value)

    @JvmStatic
    fun <T : Any> checkNotNull(value: T?, message: String): T = value ?: throw NullPointerException(message)

    @JvmStatic
    fun makeAccessible(member: AccessibleObject) {
        member.isAccessible = true
    }
}
