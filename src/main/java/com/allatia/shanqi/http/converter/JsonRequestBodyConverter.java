/*
 * Builds a request body from the value's toString output, labelled application/json in UTF-8.
 * Values whose toString is JSON text, such as JSONObject or JsonBuilder, therefore send valid
 * JSON.
 */
package com.allatia.shanqi.http.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import retrofit2.Converter;

final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    @Nullable
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(@NonNull T value) throws IOException {
        return toRequestBody(value);
    }

    public RequestBody toRequestBody(@NonNull T value) throws IOException {
        return RequestBody.create(JSON_MEDIA_TYPE, value.toString());
    }
}
