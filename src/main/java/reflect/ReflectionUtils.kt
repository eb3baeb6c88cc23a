package reflect

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/** Calls hidden framework methods (AssetManager.addAssetPath, DexPathList.makePathElements). */
object ReflectionUtils {

    /** Finds a declared method on the class of [target] or one of its superclasses. */
    private fun findMethod(target: Any, name: String, vararg parameterTypes: Class<*>): Method {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            try {
                return type.getDeclaredMethod(name, *parameterTypes).also { it.isAccessible = true }
            } catch (e: NoSuchMethodException) {
                type = type.superclass
            }
        }
        throw NoSuchMethodException("Method $name not found on ${target.javaClass}")
    }

    private fun invoke(method: Method, target: Any, vararg args: Any?): Any? = try {
        method.invoke(target, *args)
    } catch (e: InvocationTargetException) {
        throw RuntimeException("Failed to invoke ${method.name}", e.targetException)
    } catch (e: IllegalAccessException) {
        throw RuntimeException("Failed to invoke ${method.name}", e)
    }

    /**
     * Calls the one-argument method [name] on [target] and casts its result to [returnType].
     */
    @JvmStatic
    fun <T> invokeWithArg(target: Any, name: String, returnType: Class<T>, argType: Class<*>, arg: Any?): T? =
        returnType.cast(invoke(findMethod(target, name, argType), target, arg))

    /**
     * Calls [name](first, directory, third) on [target], the form of
     * DexPathList.makePathElements(List, File, List).
     */
    @JvmStatic
    fun invokeWithArgs(
        target: Any,
        name: String,
        firstType: Class<*>,
        first: Any?,
        directory: File?,
        thirdType: Class<*>,
        third: Any?,
    ): Any? = invoke(findMethod(target, name, firstType, File::class.java, thirdType), target, first, directory, third)
}
