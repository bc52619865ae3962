package app.text

import android.text.Spanned
import java.text.Normalizer

/** The text a card's text view shows. */
object StringUtils {
    /** Plain text in Unicode's composed form (NFC); styled text stays as it is, so its spans are kept. */
    fun normalize(text: CharSequence): CharSequence =
        if (text is Spanned) text else Normalizer.normalize(text, Normalizer.Form.NFC)
}
