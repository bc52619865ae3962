package com.oplus.onet.mm.model.common;

/** Why a MetaManager request failed: a code and its message. */
public class ErrorCode {
    private final int code;
    private final String message;

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorCode{code=" + code + ", message='" + message + "'}";
    }
}
