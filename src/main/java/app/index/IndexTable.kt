package app.index

/**
 * Sorted lookup table: [keys] and [offsets] are parallel arrays, searched by
 * app.search.findSortedIndex.
 */
class IndexTable(
    @JvmField val keys: IntArray,
    @JvmField val offsets: IntArray,
)
