/*
 * Holds the raw text of one changelog bullet as a list row.
 */
package app.changelog

internal data class ChangeItem(val change: String) : ChangelogItem
