/*
 * Identifies stored data by a tag together with its Java class.
 */
package app.util2

data class TypedKey(val tag: String, val dataType: Class<*>) {
    override fun toString() = "Key(tag=$tag, dataType=$dataType)"
}
