/*
 * Provides natural and reversed comparators over Comparable values as shared singletons.
 */
package app.order

import java.util.Comparator

abstract class OrderComparator : Comparator<Comparable<Any>> {
    override fun reversed(): OrderComparator {
        // Reversing swaps between the two singletons instead of wrapping: for 1 and 2,
        // naturalOrder gives a negative result and its reversed form, reverseOrder, a positive
        // one.
        return if (this === naturalOrder) reverseOrder else naturalOrder
    }

    companion object {
        val naturalOrder: OrderComparator = object : OrderComparator() {
            override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
                return a.compareTo(b)
            }
        }
        val reverseOrder: OrderComparator = object : OrderComparator() {
            override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
                return b.compareTo(a)
            }
        }
    }
}
