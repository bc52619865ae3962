/*
 * Enumerates desensitization error codes, each pairing a number with an English message. The
 * 201xxx values cover system failures and the 202xxx values cover business failures. Both
 * exception classes in this package take one of these constants and put only its code(), not its
 * message(), into their message text.
 */
package com.oplus.omes.ssdk.desen.exception;

/**
 * 异常编码
 */
public enum ErrorCode {

    /**
     * system
     */
    SYS_ERROR(201000, "system unknown error"),
    SYS_NOT_SUPPORT_ERROR(201001, "not support yet"),
    SYS_CONFIG_LOAD_ERROR(201002, "config-file load error"),
    SYS_PLUGIN_LOAD_ERROR(201003, "desensitize plugin load error"),

    /**
     * service
     */
    BIZ_INVALID_CONFIG_ERROR(202000, "invalid config-param error"),
    BIZ_DESENSITIZE_BUILD_ERROR(202001, "desensitize manager build error"),
    BIZ_DESENSITIZE_PARAM_ERROR(202002, "desensitize param invalid"),
    BIZ_DESENSITIZE_EXECUTE_ERROR(202003, "desensitize execute error"),
    BIZ_ENCRYPT_ERROR(202004, "encrypt error"),
    BIZ_DECRYPT_ERROR(202005, "decrypt error"),
    BIZ_REQUEST_TOO_LARGE_ERROR(202006, "request size over limit"),
    BIZ_RESPONSE_TOO_LARGE_ERROR(202007, "response size over limit"),
    BIZ_RESTORABLE_DESENSITIZE_ERROR(202008, "restorable data desensitize error");


    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Resolves a numeric code back to its constant by scanning values() in declaration order. An
     * unknown number such as 203000 yields null, so callers must check the result.
     */
    public static ErrorCode getErrorCode(int code) {
        for (ErrorCode err : ErrorCode.values()) {
            if (err.code() == code) {
                return err;
            }
        }
        return null;
    }

    public int code() {
        return this.code;
    }

    public String message() {
        return this.message;
    }
}
