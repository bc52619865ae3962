/*
 * Turns an HTML string into a SpannableStringBuilder. It runs a TagSoup parser with a shared
 * schema and a content handler that hands custom tags to the tag handler. It then trims each
 * paragraph span so a trailing blank line falls outside it, and drops paragraphs left empty.
 */
package app.html

import android.app.Application
import android.text.SpannableStringBuilder
import android.text.style.ParagraphStyle
import app.pageconfig.SummaryConfig
import app.log.AppLogger
import org.ccil.cowan.tagsoup.HTMLSchema as HtmlSchema
import org.ccil.cowan.tagsoup.Parser
import org.xml.sax.InputSource
import java.io.StringReader

/**
 * The schema is created on first use and then shared by every parse.
 */
val schema by lazy {
    HtmlSchema()
}

fun Application?.fromHtml(
    html: String?,
    summaryConfig: SummaryConfig? = null,
    tagHandler: TagHandler? = SummaryTagHandler()
): SpannableStringBuilder? {
    // Null or empty input returns null without building a parser.
    if (html == null || html.isEmpty()) {
        return null
    }

    val parser = Parser().apply {
        try {
            setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema)
        } catch (e: Throwable) {
            AppLogger.e("Html", "parse error: ${e.message}")
        }
    }
    (tagHandler as? SummaryTagHandler)?.summaryConfig = summaryConfig
    val handler = OplusContentHandler(html, tagHandler = tagHandler, parser = parser).apply {
        context = this@fromHtml?.applicationContext
    }
    parser.contentHandler = handler
    try {
        // A parse failure is only logged, so whatever the handler built before the error is still
        // returned.
        parser.parse(InputSource(StringReader(html)))
    } catch (e: Throwable) {
        AppLogger.d("OplusContentHandler", "parse error: ${e.message}")
    }

    val result = handler.result
    val paragraphs = result.getSpans(0, result.length, ParagraphStyle::class.java)
    paragraphs.forEachIndexed { _, paragraph ->
        val start = result.getSpanStart(paragraph)
        var end = result.getSpanEnd(paragraph)
        // Keep a trailing blank line out of the paragraph span
        if (end - 2 >= 0 && result[end - 1] == '\n' && result[end - 2] == '\n') {
            // For example, a span 0..4 over "ab\n\n" shrinks to 0..3; only one newline is removed.
            end--
        }
        // A span that covers nothing after trimming is removed rather than kept empty.
        if (end == start) {
            result.removeSpan(paragraph)
        } else {
            result.setSpan(paragraph, start, end, 51)
        }
    }
    return result
}
