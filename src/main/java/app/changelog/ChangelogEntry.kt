/*
 * One changelog version: its name, an optional date and its change texts.
 */
package app.changelog

data class ChangelogEntry(
    val versionName: String,
    val date: String?,
    val changes: List<String>,
)
