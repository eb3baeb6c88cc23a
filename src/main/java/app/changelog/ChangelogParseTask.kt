/*
 * Reads the raw changelog XML resource into a list of entries once the fragment's context is
 * ready. It waits on fragment.job for the context, opens the resource, and requires the root
 * element to be changelog. Each changelogversion element is then passed to ChangelogParser along
 * with the localized strings. A missing resource or malformed XML is rethrown as
 * ChangelogException.
 */
package app.changelog

import android.content.res.Resources
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.dialog.changelog.ChangelogException

internal class ChangelogParseTask(private val fragment: ChangelogDialogFragment) {

    @Throws(ChangelogException::class)
    suspend fun run(): ArrayList<ChangelogEntry> {
        val context = fragment.job.await()

        val result = ArrayList<ChangelogEntry>(32)

        try {
            // `use` closes the stream even when parsing throws.
            context.resources.openRawResource(R.raw.changelog).use { inputStream ->
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(inputStream, null)
                parser.nextTag()
                parser.require(XmlPullParser.START_TAG, null, "changelog")

                val luckyWords = LocaleHelper.getLocalizedStrings(context)
                // Start tags with any other name are ignored, and the loop stops at the first end
                // tag it reads.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        if (parser.name == "changelogversion") {
                            ChangelogParser.parse(parser, result, luckyWords)
                        }
                    }
                }
            }
            return result
        } catch (e: Resources.NotFoundException) {
            throw ChangelogException("No XML file", e)
        } catch (e: XmlPullParserException) {
            throw ChangelogException("XML invalid", e)
        }
    }
}
