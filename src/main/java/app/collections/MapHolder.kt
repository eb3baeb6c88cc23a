package app.collections

/** A lazily filled map kept behind one reference, so the whole table can be dropped at once. */
class MapHolder(initialCapacity: Int) {

    val map: HashMap<Any?, Any?> = HashMap(initialCapacity)

    fun clear() {
        map.clear()
    }
}
