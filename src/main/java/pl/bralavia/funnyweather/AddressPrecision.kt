/*
 * Ranks an Address by how many NominatimResolver.LEVELS remain from its first filled level, so
 * that sorting puts more precise addresses first.
 */
package pl.bralavia.funnyweather

import android.location.Address
import android.text.TextUtils

class AddressPrecision(val address: Address) : Comparable<AddressPrecision> {
    private val precision: Int // levels left from the first non-empty one; 0 if all are empty

    init {
        var pr = 0
        for (level in NominatimResolver.LEVELS) {
            if (!TextUtils.isEmpty(level.getAddressField(address))) {
                break
            }
            pr++
        }
        // Example: LOCALITY empty and SUB_LOCALITY set gives pr 1 and precision 4, while five
        // empty levels give precision 0.
        precision = NominatimResolver.LEVELS.size - pr
    }

    override fun compareTo(other: AddressPrecision): Int {
        // higher precision is less than lower precision
        return other.precision.compareTo(precision)
    }

    override fun equals(other: Any?): Boolean {
        if (other is AddressPrecision) {
            return (other.precision == precision &&
                    other.address == address)
        }
        return false
    }

    override fun hashCode(): Int {
        // The hash mixes address and precision, the same two values that equals compares.
        var hash = 17
        hash = 31 * hash + address.hashCode()
        hash = 31 * hash + precision
        return hash
    }
}
