/*
 * Retrofit converter factory that ignores the declared type. Every response body is parsed into a
 * JSONObject, and every request body is written as the value's toString text with a JSON content
 * type.
 */
package com.allatia.shanqi.http.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    @NonNull
    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    @NonNull
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A converter comes back for every type, so no type falls through to factories consulted
        // after this one.
        return new JsonResponseBodyConverter<>();
    }

    @Override
    @NonNull
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestBodyConverter<>();
    }
}
