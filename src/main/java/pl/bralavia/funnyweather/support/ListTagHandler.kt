package pl.bralavia.funnyweather.support

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Renders HTML list tags that [Html.fromHtml] leaves to a tag handler: each `li` starts a new line
 * with a bullet, and the end of a `ul` or `ol` ends the line. Does nothing while not [enabled].
 */
class ListTagHandler : Html.TagHandler {

    var enabled: Boolean = false

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        if (!enabled) return
        when (tag.lowercase()) {
            "li" -> if (opening) {
                if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
                output.append("\u2022 ")
            }
            "ul", "ol" -> if (!opening && output.isNotEmpty() && output[output.length - 1] != '\n') {
                output.append('\n')
            }
        }
    }
}
