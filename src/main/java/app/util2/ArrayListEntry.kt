/*
 * Pairs a TypedKey with an ArrayListSaver as one KeyedEntry.
 */
package app.util2

data class ArrayListEntry(override val key: TypedKey, val value: ArrayListSaver<*>) : KeyedEntry
