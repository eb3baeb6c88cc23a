/*
 * For kind 1, this is a growable list of bits: each node holds 64 of them in bits and chains
 * further nodes through next, so index i lives at bit i mod 64 of node i / 64. get, set, insert
 * and removeAt recurse with i - 64 until they reach the owning node, creating empty nodes on the
 * way. insert and removeAt shift bits in place and carry the spilled bit into or out of the next
 * node. For kind 3, the object acts as an item predicate that removes the item whose identifier
 * equals bits.
 */
package common

import adapters.ParentAdapter
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.Clock
import app.core2.CoreHelpers
import itemadapters.ItemListAdapter
import items.ListItem
import app.adapter.hooks.ItemPredicate
import sources.BufferedSource2

/**
 * A chain of 64-bit words when built without arguments ([kind] 1); the other constructors
 * keep unrelated values in [bits] and [next], and [kind] tells which one was used.
 */
class LongBitSet : CoroutineScopeToken, ItemPredicate {

    @JvmField val kind: Int
    @JvmField var bits = 0L
    @JvmField var next: Any? = null

    constructor()
    {
        kind = 1
        bits = 0L
    }

    constructor(c: CoreHelpers)
    {
        kind = 0
        next = c
        bits = 0L
    }

    constructor(c: ItemListAdapter, b: Long)
    {
        kind = 3
        next = c
        bits = b
    }

    constructor(c: BufferedSource2)
    {
        kind = 4
        next = c
        bits = 1L shl 18
    }

    constructor(c: Clock)
    {
        kind = 2
        Preconditions.checkNotNull(c)
        next = c
    }

    /**
     * Counts the set bits at indices below i. For example, i = 70 adds all 64 bits of this node to
     * the next node's count below 6.
     */
    fun countBitsBelow(i: Int) : Int
    {
        val nextSet = next as LongBitSet?
        if (nextSet == null) {
            // With no next node, an index of 64 or more counts the whole word, because shifting by
            // 64 would wrap to a shift of 0.
            if (i >= 64) {
                return java.lang.Long.bitCount(bits)
            }
            return java.lang.Long.bitCount(bits and (1L shl i) - 1L)
        }
        if(i < 64) {
            return java.lang.Long.bitCount(bits and (1L shl i) - 1L)
        }
        
        return java.lang.Long.bitCount(bits) + nextSet.countBitsBelow(i - 64)
    }

    fun ensureNext() {
        if (next as LongBitSet? == null) {
            next = LongBitSet()
        }
    }

    fun get(i: Int) : Boolean
    {
        if(i >= 64)
        {
            ensureNext()
            return (next as LongBitSet).get(i - 64)
        }
        else
        {
            return bits.ushr(i).and(1L) != 0L
        }
    }

    fun insert(i: Int, value: Boolean)
    {
        if(i >= 64)
        {
            ensureNext()
            (next as LongBitSet).insert(i - 64, value)
        }
        else
        {
            // Bit 63 is saved before the shift pushes it out of this word.
            val lastBit = bits.and(1L shl 63) != 0L
            val mask = (1L shl i) - 1L
            // Bits at i and above move up one place, bits below i stay put, and bit i becomes 0.
            // For example, 0b1011 with i = 1 becomes 0b10101.
            bits = bits.and(mask.inv()).shl(1) or bits.and(mask)
            if(value)
            {
                set(i)
            }
            else
            {
                unset(i)
            }
            // The carried bit goes into index 0 of the next node whenever it is 1 or a next node
            // already exists, so later nodes shift up as well.
            if(lastBit || next as LongBitSet? != null)
            {
                ensureNext()
                (next as LongBitSet).insert(0, lastBit)
            }
        }
    }

    fun removeAt(i: Int) : Boolean
    {
        if(i >= 64)
        {
            ensureNext()
            return (next as LongBitSet).removeAt(i - 64)
        }
        else
        {
            // This clears the removed bit, then shifts the bits above i down by one. For example,
            // 0b1101 with i = 2 becomes 0b101.
            val bitAtIndex = 1L shl i
            val value = bits.and(bitAtIndex)
            bits = bits.and(bitAtIndex.inv())
            val mask = (bitAtIndex - 1L)
            bits = bits.and(mask) or bits.and(mask.inv()).ushr(1)
            next as LongBitSet? ?: return value != 0L
            // Bit 0 of the next node moves into bit 63 here, then is removed from that node, which
            // pulls its remaining bits down.
            if((next as LongBitSet).get(0))
            {
                set(63)
            }
            (next as LongBitSet).removeAt(0)
            return value != 0L
        }
    }

    /**
     * Zeroes every word in the chain but keeps the nodes.
     */
    fun clear()
    {
        bits = 0L
        next as LongBitSet? ?: return
        (next as LongBitSet).clear()
    }

    fun set(i: Int)
    {
        if(i >= 64)
        {
            ensureNext()
            (next as LongBitSet).set(i - 64)
        }
        else
        {
            bits = bits or (1L shl i)
        }
    }

    fun unset(i: Int)
    {
        // Unlike set, an index beyond the last node is ignored, and no nodes are created.
        if(i >= 64)
        {
            (next as LongBitSet? ?: return).unset(i - 64)
        }
        else
        {
            bits = bits and (1L shl i).inv()
        }
    }

    override fun hash() : Long
    {
        return (next as CoroutineScopeToken).hash() + bits
    }

    /**
     * The item is removed only when its identifier equals bits and position is not -1. It is
     * removed from the adapter's list at position minus the offset key that CoreHelpers.floorIndex
     * selects, and the host is notified of one removal. The method always returns false.
     */
    override fun apply(lastParentAdapter: ParentAdapter, item: ListItem, position: Int): Boolean {
        val identifier = item.identifier
        if (bits == identifier) {
            if (position != -1) {
                val adapter = next as ItemListAdapter
                val host = adapter.host
                val offset = if (host != null && host.adapterCount != 0) {
                    val offsets = host.adapterOffsets
                    offsets.keyAt(CoreHelpers.floorIndex(offsets, position))
                } else {
                    0
                }
                val itemList = adapter.items
                itemList.list.removeAt(position - offset)
                itemList.host?.notifyRemoved(position, 1)
            }
        }
        return false
    }

    override fun toString() : String {
        return when(kind) {
            // Later nodes print first, joined by xx, so higher indices sit to the left.
            1 -> when {
                next as LongBitSet? == null -> java.lang.Long.toBinaryString(bits)
                else -> { "${next}xx${java.lang.Long.toBinaryString(bits)}" }
            }
            else -> super.toString()
        }
    }

}
