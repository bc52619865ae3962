/*
 * Holds a date pattern and optional locale, and builds the SimpleDateFormat only on the first
 * parse, reusing it afterwards.
 */
package com.oplus.ums.card.middle.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LazyDateParser {
    public SimpleDateFormat dateFormat;

    public final Locale locale;

    public final String pattern;

    public LazyDateParser(String pattern, Locale locale) {
        this.pattern = pattern;
        this.locale = locale;
    }

    /**
     * Synchronized so that callers sharing one instance do not parse concurrently through the same
     * SimpleDateFormat. Text that does not match the pattern throws ParseException.
     */
    public final synchronized Date parse(String text) throws ParseException {
        if (this.dateFormat == null) {
            String str = this.pattern;
            Locale locale = this.locale;
            // A null locale falls back to the default-locale constructor.
            this.dateFormat = locale != null ? new SimpleDateFormat(str, locale) : new SimpleDateFormat(str);
        }
        return this.dateFormat.parse(text);
    }
}
