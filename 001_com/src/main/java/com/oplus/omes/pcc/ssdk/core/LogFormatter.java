/*
 * A java.util.logging formatter that writes each record as a single line: a timestamp in
 * yyyy-MM-dd HH:mm:ss, the level name and the unformatted message, ending with a newline.
 */
package com.oplus.omes.pcc.ssdk.core;

import java.text.SimpleDateFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public final class LogFormatter extends Formatter {

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public final String format(LogRecord record) {
        final SimpleDateFormat dateFormat = this.dateFormat;
        return dateFormat.format(Long.valueOf(record.getMillis())) + " " + record.getLevel().getName() + " " + record.getMessage() + "\n";
    }
}
