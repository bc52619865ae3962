/*
 * Builds a log line from a stored message only when invoked. Kind 0 appends " ignored", and any
 * other kind formats the message as a cancelTask serviceId entry.
 */
package com.oplus.ums.card.middle.request.support;

import kotlin.jvm.functions.Function0;

public final class LogMessageSupplier2 implements Function0 {
    public final int kind;
    public final String message;

    public LogMessageSupplier2(String message, int kind) {
        this.kind = kind;
        this.message = message;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Example: message "abc" with kind 0 yields "abc ignored"; with kind 1 it yields
        // "cancelTask serviceId: abc".
        switch (this.kind) {
            case 0:
                return this.message + " ignored";
            default:
                return "cancelTask serviceId: " + this.message;
        }
    }
}
