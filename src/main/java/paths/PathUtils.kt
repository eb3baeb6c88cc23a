package paths

object PathUtils {
    /**
     * Joins two path parts with exactly one '/' between them: ("/data/files", "/log.txt") and
     * ("/data/files/", "log.txt") both give "/data/files/log.txt". An empty part returns the other.
     */
    @JvmStatic
    fun join(base: String, child: String): String {
        if (base.isEmpty()) return child
        if (child.isEmpty()) return base
        val baseSlash = base.endsWith('/')
        val childSlash = child.startsWith('/')
        return when {
            baseSlash && childSlash -> base + child.substring(1)
            baseSlash || childSlash -> base + child
            else -> "$base/$child"
        }
    }
}
