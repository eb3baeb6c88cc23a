package ads.slot

/** Supplies a fixed config value (e.g. the default 2 or 3 that PurchaseUtils keeps). */
class ConfigSupplier(val value: Int) : () -> Int {
    override fun invoke(): Int = value

    override fun toString(): String = "ConfigSupplier($value)"
}
