/*
 * Turns a value into a JSON request body: the adapter writes it as UTF-8 text into an in-memory
 * Okio buffer, and the buffered bytes become a body tagged application/json with a UTF-8 charset.
 */
package com.platform.account.net.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import okio.Buffer;

@Keep
public class CloudGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType sMEDIA_TYPE
            = MediaType.get("application/json; charset=UTF-8");
    private static final Charset sUTF_8 = Charset.forName("UTF-8");

    private Gson gson;
    private TypeAdapter<T> adapter;

    public CloudGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), sUTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the characters still held by the OutputStreamWriter into the buffer;
        // without it, the tail of the JSON could be missing from the bytes read next.
        jsonWriter.close();
        // Drains the whole buffer; the bytes are copied into the body, so the buffer is not used
        // again.
        return RequestBody.create(sMEDIA_TYPE, buffer.readByteArray(buffer.size()));
    }
}
