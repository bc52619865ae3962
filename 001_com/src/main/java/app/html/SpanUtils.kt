/*
 * Appends four values to a StringBuilder in order, and fetches spans of a reified type from an
 * offset to the end.
 */
package app.html

import android.text.SpannableStringBuilder

fun appendParts(builder: StringBuilder, first: String?, second: String?, number: Int, last: String?) {
    builder.append(first)
    builder.append(second)
    builder.append(number)
    builder.append(last)
}

inline fun <reified T> SpannableStringBuilder.getSpans(start: Int): Array<T> {
    return getSpans(start, length, T::class.java)
}
