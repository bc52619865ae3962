/*
 * Runtime exception for failed desensitizer setup, whose message appends the numeric code of the
 * given ErrorCode.
 */
package com.oplus.omes.ssdk.desen.exception;

/**
 * 脱敏器初始化异常
 */
public class DesenInitException extends RuntimeException {
    private ErrorCode errorCode;

    public DesenInitException(ErrorCode errorCode, String msg) {
        super(msg + ", " + "error code: " + errorCode.code());
        this.errorCode = errorCode;
    }
}
