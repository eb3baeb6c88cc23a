package locks

/**
 * The object the ad loaders share as AdLoader.lock: a set of tags (insertion-ordered, empty at
 * first) and a level, 2 at first.
 */
class LockToken {
    val tags = LinkedHashSet<Any?>()
    val level = 2
}
