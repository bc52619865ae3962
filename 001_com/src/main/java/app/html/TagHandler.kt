package app.html

import android.text.SpannableStringBuilder
import org.xml.sax.Attributes

/** Handles a tag that the content handler does not know, at its opening and at its closing. */
interface TagHandler {
    fun handleTag(opening: Boolean, tag: String?, output: SpannableStringBuilder?, attributes: Attributes?)
}
