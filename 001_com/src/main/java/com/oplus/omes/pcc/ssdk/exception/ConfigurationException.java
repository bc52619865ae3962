/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.oplus.omes.pcc.ssdk.exception;

public class ConfigurationException extends RuntimeException {

    protected static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

}
