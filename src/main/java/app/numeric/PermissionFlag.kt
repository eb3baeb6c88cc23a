package app.numeric

/**
 * A mutable yes/no shared between a permission dialog and its actions, e.g. the "don't ask
 * again" checkbox state. [dismissed] and [isActive] are the same flag as [value], under the names
 * the dialog and its actions use.
 */
class PermissionFlag {
    @JvmField
    var value: Boolean = false

    var dismissed: Boolean
        get() = value
        set(v) {
            value = v
        }

    var isActive: Boolean
        get() = value
        set(v) {
            value = v
        }
}
