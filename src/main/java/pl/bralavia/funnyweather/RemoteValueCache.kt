package pl.bralavia.funnyweather

/** Values of remote config constants computed once, indexed by the constant's ordinal. */
class RemoteValueCache(size: Int) {
    val loaded = BooleanArray(size)
    val cache: MutableMap<Enum<*>, Any?> = HashMap(size)
}
