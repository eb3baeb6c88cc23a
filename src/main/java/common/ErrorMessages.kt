package common

/** Small string builders for exception and log messages. A null part prints as "null". */
object ErrorMessages {

    @JvmStatic
    fun concat(first: Any?, second: Any?): String = "$first$second"

    @JvmStatic
    fun combine(first: Any?, second: Any?): String = "$first$second"

    @JvmStatic
    fun joinThree(first: Any?, second: Any?, third: Any?): String = "$first$second$third"

    @JvmStatic
    fun joinWith(first: Any?, separator: String, second: Any?): String = "$first$separator$second"

    /** "[prefix][first][infix][second]", e.g. "size " + 3 + " > limit " + 2. */
    @JvmStatic
    fun concat(first: Int, second: Int, prefix: String, infix: String): String = "$prefix$first$infix$second"

    @JvmStatic
    fun build(first: Int, second: Int, prefix: String, infix: String): String = concat(first, second, prefix, infix)

    /** "[what]: [detail]"; a [what] ending in a space is followed by the detail directly. */
    @JvmStatic
    fun message(what: String, detail: Any?): String =
        if (what.endsWith(' ')) "$what$detail" else "$what: $detail"
}
