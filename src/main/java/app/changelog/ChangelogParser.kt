/*
 * Reads one changelog entry from a pull parser that is positioned on its start tag and appends it
 * to acc. Both attributes and each changelogtext body pass through the censor first.
 */
package app.changelog

import org.xmlpull.v1.XmlPullParser
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.dialog.changelog.ChangelogException

object ChangelogParser {

    @JvmStatic
    fun parse(parser: XmlPullParser, acc: ArrayList<ChangelogEntry>, censor: UiCensorship) {
        val versionName = censor.censor(
            parser.getAttributeValue(null, "versionName"),
        ) ?: throw ChangelogException("Attribute versionName is required")
        val changeDate = censor.censor(parser.getAttributeValue(null, "changeDate"))
        val changeLogTexts = ArrayList<String>(16)
        // The loop ends at the first END_TAG it meets. nextTag consumes each changelogtext's own
        // end tag, so normally the entry's end tag is what stops it.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "changelogtext") {
                // Square brackets in the text are turned into angle brackets.
                val text = if (parser.next() == XmlPullParser.TEXT)
                    // For example, [b]new[/b] becomes <b>new</b>. A null from the censor leaves
                    // text null.
                    censor.censor(parser.text)?.map { c ->
                        when (c) {
                            '[' -> '<'
                            ']' -> '>'
                            else -> c
                        }
                    }?.joinToString("")
                else
                    null
                // A changelogtext with no text event right after it, or with text censored to
                // null, fails the whole parse.
                val next = text ?: throw ChangelogException(
                    "ChangeLogText required in changeLogText node"
                )
                changeLogTexts.add(next)
                parser.nextTag()
            }
        }
        acc.add(ChangelogEntry(versionName, changeDate, changeLogTexts))
    }
}
