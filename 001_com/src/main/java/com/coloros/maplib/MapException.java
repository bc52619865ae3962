/*
 * Unchecked exception for map library errors; its constructors only hand the message and cause to
 * RuntimeException.
 */
package com.coloros.maplib;

public class MapException extends RuntimeException {
    public MapException() {
    }

    public MapException(String paramString) {
        super(paramString);
    }

    public MapException(String paramString, Throwable paramThrowable) {
        super(paramString, paramThrowable);
    }
}
