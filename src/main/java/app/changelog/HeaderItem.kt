/*
 * Version name and an optional date, shown together as one header row.
 */
package app.changelog

internal data class HeaderItem(
    val versionName: String,
    val date: String?,
) : ChangelogItem
