package app.util2

/** A registry entry that knows the key it was stored under. */
interface KeyedEntry {
    val key: TypedKey
}

/**
 * Keeps one value in memory for the life of the process, e.g. data a screen should find again
 * after it is recreated. Savers are shared per [TypedKey] (see AppUtils.getSaver).
 */
class StaticInstanceSaver<T> {

    @Volatile
    var value: T? = null

    companion object {
        @JvmStatic
        val savers: HashMap<TypedKey, SaverEntry> = HashMap()

        @JvmStatic
        val arrayListSavers: HashMap<TypedKey, ArrayListEntry> = HashMap()
    }
}

/** As [StaticInstanceSaver], for a list of values. */
class ArrayListSaver<T> {
    val values: ArrayList<T> = ArrayList()
}

data class SaverEntry(override val key: TypedKey, val value: StaticInstanceSaver<*>) : KeyedEntry
