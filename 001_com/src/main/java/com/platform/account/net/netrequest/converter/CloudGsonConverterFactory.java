/*
 * Converter factory that Retrofit uses to serialise request bodies and parse response bodies with
 * one shared Gson instance. On the request side, the TypeAdapter is looked up once here when
 * Retrofit asks for a converter. On the response side, the converter receives only the raw Type
 * and lets Gson resolve it on each conversion.
 */
package com.platform.account.net.netrequest.converter;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

@Keep
public class CloudGsonConverterFactory extends Converter.Factory {

    private Gson gson;

    /**
     * Uses Gson's default settings, with no custom naming policy or type adapters.
     */
    public static CloudGsonConverterFactory create() {
        return create(new GsonBuilder().create());
    }

    public static CloudGsonConverterFactory create(Gson gson) {
        return new CloudGsonConverterFactory(gson);
    }

    private CloudGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Annotations are ignored and every type is accepted, so this factory takes any body type
        // whenever Retrofit consults it before other factories.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new CloudGsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new CloudGsonResponseBodyConverter<>(gson, type);
    }
}
