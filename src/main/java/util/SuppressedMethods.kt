package util

import java.lang.reflect.Method
import java.util.Arrays

/**
 * Caches the methods used to support suppressed exceptions on the current platform.
 */
object SuppressedMethods {
  /** @return the Throwable.addSuppressed method or {@code null} if unavailable */
  @JvmField
  val addSuppressedMethod: Method?

  init {
    // getMethods returns only public methods, including those Throwable inherits.
    val throwableMethods: Array<Method> = Throwable::class.java.methods
    var addSuppressed: Method? = null
    run {
      var i = 0
      while (i < throwableMethods.size) {
        val method: Method = throwableMethods[i]
        // The name must match and the only parameter type must be Throwable, so any other overload
        // is skipped.
        if ("addSuppressed" == method.name && Arrays.equals(arrayOf<Any>(Throwable::class.java), method.parameterTypes)) {
          addSuppressed = method
          break
        }
        i++
      }
    }
    // Stays null when no matching method was found.
    addSuppressedMethod = addSuppressed

    // Looks up getSuppressed; the result is not kept.
    run {
      var i = 0
      while (i < throwableMethods.size) {
        val method: Method = throwableMethods[i]
        if ("getSuppressed" == method.name) {
          break
        }
        i++
      }
    }
  }
}
