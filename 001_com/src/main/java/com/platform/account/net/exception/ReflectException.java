package com.platform.account.net.exception;

/**
 * Unchecked exception that wraps the cause of a reflection failure.
 */
public class ReflectException extends RuntimeException {

    /**
     * Fixed serial version id, so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -6213149635297151442L;

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
