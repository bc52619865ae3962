/*
 * Builds one of three log strings, only when invoked, from a text value and a message type chosen
 * at construction.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy;

import kotlin.jvm.functions.Function0;

public final class LogMessageSupplier implements Function0 {
    public final int messageType;
    public final String text;

    /**
     * The text comes first here, but it is stored after the type.
     */
    public LogMessageSupplier(String text, int messageType) {
        this.messageType = messageType;
        this.text = text;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // messageType selects which log message is built around the text
        switch (this.messageType) {
            case 0:
                return "isForceUpdate() " + this.text;
            case 1:
                return "featureName: " + this.text;
            // Any type other than 0 or 1, negatives included, gives the file-name form.
            default:
                return "fileName : " + this.text;
        }
    }
}
