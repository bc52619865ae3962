package com.oplus.ums.common.convertor;

import org.json.JSONObject;

/**
 * Converts an arbitrary object into a JSONObject.
 */
public interface JsonConverter<T, R> {
    JSONObject from(Object obj);
}
