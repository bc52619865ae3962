/*
 * Parses a response body into the target type with Gson, reading the whole body into a string
 * first. A parse failure is logged and becomes a null result instead of an exception, so callers
 * must check for null.
 */
package com.platform.account.net.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import logging.DiagnosticLog;

import okhttp3.ResponseBody;

import retrofit2.Converter;

@Keep
public class CloudGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final String TAG = "CloudGsonResponseBodyConverter";
    private Gson gson;
    private  Type type;

    public CloudGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // Reading happens outside the try, so an IOException here propagates to the caller rather
        // than being turned into null.
        String response = value.string();
        try {
            return gson.fromJson(response, type);
        } catch (Exception e) {
            DiagnosticLog.log(TAG, "convert Exception " + e.getMessage());
            return null;
        } finally {
            // Runs on both the success path and the failure path, so the body is closed once
            // parsing ends either way.
            value.close();
        }
    }
}
