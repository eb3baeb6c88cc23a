package threads

/**
 * Orders threads for an ANR report: the [watched] thread first, then the [main] thread, then the
 * rest by name (and by id when names are equal, so distinct threads never compare equal).
 */
class ThreadOrder(private val watched: Thread, private val main: Thread) : Comparator<Thread> {

    private fun rank(thread: Thread): Int = when {
        thread === watched -> 0
        thread === main -> 1
        else -> 2
    }

    override fun compare(a: Thread, b: Thread): Int {
        if (a === b) return 0
        val byRank = rank(a).compareTo(rank(b))
        if (byRank != 0) return byRank
        val byName = a.name.compareTo(b.name)
        if (byName != 0) return byName
        return a.id.compareTo(b.id)
    }
}
