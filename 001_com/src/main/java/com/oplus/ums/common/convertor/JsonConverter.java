package com.oplus.ums.common.convertor;

/**
 * Converts an R into a T, such as a Bundle into a JSONObject.
 */
public interface JsonConverter<T, R> {
    T from(R obj);
}
