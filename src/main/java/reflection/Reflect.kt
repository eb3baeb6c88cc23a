package reflection

import java.lang.reflect.Field

object Reflect {

    /**
     * The field [name] declared by [type] or one of its superclasses, made accessible; null when
     * there is none or it can't be made accessible.
     */
    @JvmStatic
    fun findField(type: Class<*>, name: String): Field? {
        var current: Class<*>? = type
        while (current != null) {
            try {
                return current.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                current = current.superclass
            } catch (e: RuntimeException) {
                // Inaccessible (e.g. blocked by the platform's hidden-API rules).
                return null
            }
        }
        return null
    }
}
