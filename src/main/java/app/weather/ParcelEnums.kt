package app.weather

import android.os.Parcel

/** Reads an enum written as its ordinal (writeInt(value.ordinal)); an invalid ordinal throws. */
fun <T : Enum<T>> Parcel.readEnum(entries: List<T>): T {
    val ordinal = readInt()
    return entries.getOrNull(ordinal)
        ?: throw IllegalArgumentException("Invalid ordinal $ordinal for ${entries.firstOrNull()?.javaClass?.simpleName}")
}

/** Reads a list written as its size followed by each entry's ordinal, adding the entries to [out]. */
fun <T : Enum<T>> Parcel.readEnumList(out: MutableCollection<in T>, entries: List<T>) {
    val size = readInt()
    for (i in 0 until size) {
        out.add(readEnum(entries))
    }
}
