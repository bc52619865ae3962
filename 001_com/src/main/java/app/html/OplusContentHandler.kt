package app.html

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.StyleSpan
import org.ccil.cowan.tagsoup.Parser
import org.xml.sax.Attributes
import org.xml.sax.ContentHandler
import org.xml.sax.Locator

/**
 * Builds [result] from the parsed [html]: text with runs of white space collapsed to one space,
 * `br` as a line break, `p` and `div` as paragraphs (a paragraph span over the text and the blank
 * line after it), `b`/`strong` and `i`/`em` as bold and italic; any other tag goes to [tagHandler].
 */
class OplusContentHandler(
    val html: String,
    val tagHandler: TagHandler? = null,
    val parser: Parser,
) : ContentHandler {
    var context: Context? = null

    val result = SpannableStringBuilder()

    /** The start of each open element that becomes a span, innermost last. */
    private val starts = ArrayList<Int>()

    override fun startElement(uri: String?, localName: String, qName: String?, atts: Attributes?) {
        when (localName.lowercase()) {
            "br" -> result.append('\n')
            "p", "div" -> {
                if (result.isNotEmpty() && result[result.length - 1] != '\n') result.append('\n')
                starts.add(result.length)
            }
            "b", "strong", "i", "em" -> starts.add(result.length)
            else -> tagHandler?.handleTag(true, localName, result, atts)
        }
    }

    override fun endElement(uri: String?, localName: String, qName: String?) {
        when (val tag = localName.lowercase()) {
            "br" -> Unit
            "p", "div" -> {
                val start = starts.removeLastOrNull() ?: return
                if (result.isEmpty() || result[result.length - 1] != '\n') result.append('\n')
                result.append('\n')
                result.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), start, result.length, Spanned.SPAN_PARAGRAPH)
            }
            "b", "strong", "i", "em" -> {
                val start = starts.removeLastOrNull() ?: return
                val style = if (tag == "b" || tag == "strong") Typeface.BOLD else Typeface.ITALIC
                if (start != result.length) result.setSpan(StyleSpan(style), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> tagHandler?.handleTag(false, localName, result, null)
        }
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        for (i in start until start + length) {
            val c = ch[i]
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                val last = if (result.isEmpty()) '\n' else result[result.length - 1]
                if (last != ' ' && last != '\n') result.append(' ')
            } else {
                result.append(c)
            }
        }
    }

    override fun setDocumentLocator(locator: Locator?) = Unit

    override fun startDocument() = Unit

    override fun endDocument() = Unit

    override fun startPrefixMapping(prefix: String?, uri: String?) = Unit

    override fun endPrefixMapping(prefix: String?) = Unit

    override fun ignorableWhitespace(ch: CharArray?, start: Int, length: Int) = Unit

    override fun processingInstruction(target: String?, data: String?) = Unit

    override fun skippedEntity(name: String?) = Unit
}
