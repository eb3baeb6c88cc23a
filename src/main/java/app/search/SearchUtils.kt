package app.search

import app.index.IndexTable

/**
 * Finds the index of a key in the sorted [IndexTable].
 *
 * @return The index of the key if found, or the insertion point if not found.
 */
fun IndexTable.findSortedIndex(key: Int): Int {
    // The offsets are searched for key + 1.
    val searchKey = key + 1
    // Sizes the search by keys but reads offsets, so both arrays must be at least this long.
    val limit = keys.size

    // Standard binary search implementation
    var low = 0
    var high = limit - 1

    while (low <= high) {
        // ushr keeps the midpoint correct even if low + high overflows.
        val mid = (low + high) ushr 1

        // Example: offsets [2, 5, 9], key 4 searches 5 and returns 1; key 5 searches 6 and returns
        // 2.
        val midValue = offsets[mid]

        when {
            midValue < searchKey -> low = mid + 1
            midValue > searchKey -> high = mid - 1
            else -> return mid // Key found
        }
    }

    // A miss turns -(insertion point) - 1 back into the insertion point.
    return (-low - 1).inv()
}
