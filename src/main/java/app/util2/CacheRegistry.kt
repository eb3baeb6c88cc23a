package app.util2

/**
 * In-memory list kept for the life of the process under a [TypedKey], so a new fragment instance
 * can show what the previous one had. [mainCache] holds single values and [auxCache] the shared
 * lists; clearing both drops everything kept for the previous location.
 */
class CacheRegistry {

    private var items: ArrayList<Any?>? = null

    /** A copy of the kept list, or null when nothing was kept yet. */
    val trimmed: ArrayList<Any?>?
        get() = synchronized(this) { items?.let { ArrayList(it) } }

    fun update(list: Collection<*>) {
        synchronized(this) { items = ArrayList(list) }
    }

    fun clear() {
        synchronized(this) { items = null }
    }

    override fun toString() = "CacheRegistry(size=${items?.size})"

    companion object {
        @JvmField
        val mainCache: MutableMap<TypedKey, Any?> = java.util.Collections.synchronizedMap(HashMap())

        @JvmField
        val auxCache: MutableMap<TypedKey, CacheRegistry> = java.util.Collections.synchronizedMap(HashMap())

        /** The shared list kept under [key]; the first call for a key creates it empty. */
        @JvmStatic
        fun getSharedArrayList(key: TypedKey): CacheRegistry = synchronized(auxCache) {
            auxCache.getOrPut(key) { CacheRegistry() }
        }
    }
}
