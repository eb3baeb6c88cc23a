package hashing

/**
 * Steps of the usual 31-based hash: each call folds one more field into the running [hash].
 * A null field counts as 0.
 */
object HashCombiner {

    @JvmStatic
    fun combine(hash: Int, value: Int): Int = 31 * hash + value

    @JvmStatic
    fun combineInt(hash: Int, value: Int): Int = combine(hash, value)

    @JvmStatic
    fun hash(hash: Int, value: Int): Int = combine(hash, value)

    @JvmStatic
    fun combineNullable(hash: Int, value: Int?): Int = combine(hash, value ?: 0)

    @JvmStatic
    fun hashNullable(hash: Int, value: Int?): Int = combine(hash, value ?: 0)

    @JvmStatic
    fun addToHash(hash: Int, value: Int?): Int = combine(hash, value ?: 0)

    @JvmStatic
    fun combineObject(hash: Int, value: Any?): Int = combine(hash, value?.hashCode() ?: 0)
}
