/*
 * Provides null-tolerant string helpers: two trim variants that return null for null input, and a
 * masker that hides every other character.
 */
package com.oplus.ums.card.common;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.Nullable;

public final class StringMaskUtils {

    @Nullable
    public static final String trimOrNull(@Nullable String str) {
        String trimmed;
        
        if (str != null) {
            
            // Kotlin trim removes leading and trailing characters for which isWhitespace is true.
            trimmed = kotlin.text.StringsKt.trim((CharSequence) str).toString();
        } else {
            trimmed = null;
        }
        
        return trimmed;
    }

    @Nullable
    public static final String maskEvenChars(@Nullable String str) {
        if (str == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        
        int length = str.length();
        while (i < length) {
            char charAt = str.charAt(i);
            // Positions are UTF-16 char indices, and indices 0, 2, 4 and so on are replaced. So
            // "abcde" becomes "*b*d*", and "" stays "".
            if (i % 2 == 0) {
                charAt = '*';
            }
            stringBuffer.append(charAt);
            i++;
        }
        
        return stringBuffer.toString();
    }

    @Nullable
    public static final String trimText(@Nullable String str) {
        return str != null ? kotlin.text.StringsKt.trim((CharSequence) str).toString() : null;
    }
}
