package app.prefs

/** A stored value that is addressed by its preference key, [name]. */
interface KeyedValue {
    val name: String
}
