/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.oplus.omes.pcc.ssdk.exception;

public class DMaskException extends Exception {
    public DMaskException(String message) {
        super(message);
    }
}
