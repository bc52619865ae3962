/*
 * Immutable result holding a numeric code, a message and a data string, fixed in the constructor;
 * toString renders all three and prints a null field as "null".
 */
package com.oplus.nearx.ostoken;


public final class ApiResult {
    public final int code;
    public final String message;
    public final String data;

    public ApiResult(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return new StringBuilder("Result{code=").append(code).append(", message='").append(message)
                .append("', data='").append(data).append("'}").toString();
    }
}
