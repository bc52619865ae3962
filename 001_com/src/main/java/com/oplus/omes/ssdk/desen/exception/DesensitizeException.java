/*
 * Runtime exception raised while desensitizing; its message ends with the code of its ErrorCode,
 * which getCode and getErrorCode expose.
 */
package com.oplus.omes.ssdk.desen.exception;

/**
 * 脱敏异常
 * 主要在脱敏地方使用
 */
public class DesensitizeException extends RuntimeException {

    private ErrorCode errorCode;

    public DesensitizeException(ErrorCode errorCode, String msg) {
        super(msg + ", " + "error code: " + errorCode.code());
        this.errorCode = errorCode;
    }

    public final int getCode() {
        return (errorCode != null) ? errorCode.code() : 0;
    }

    public final ErrorCode getErrorCode() {
        return errorCode;
    }
}
