package app.symbols

/**
 * A unique marker object, compared by identity; printed as "<name>". [kind] tells apart markers
 * of different uses.
 */
class Symbol(@JvmField val symbol: String, @JvmField val kind: Int) {
    override fun toString(): String = "<$symbol>"
}
