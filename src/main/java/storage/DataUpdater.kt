package storage

/** Applies one transform to the stored data and returns the new data. */
interface DataUpdater {
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
