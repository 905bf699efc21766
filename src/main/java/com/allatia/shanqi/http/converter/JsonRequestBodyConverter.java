package com.allatia.shanqi.http.converter;

import a.ad;
import a.x;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import retrofit2.Converter;

final class JsonRequestBodyConverter<T> implements Converter<T, ad> {
    @Nullable
    private static final x JSON_MEDIA_TYPE = x.a("application/json; charset=UTF-8");

    @Override
    public ad convert(@NonNull T value) throws IOException {
        return toRequestBody(value);
    }

    public ad toRequestBody(@NonNull T value) throws IOException {
        // Sends value.toString() as the body, so the value's string form must already be JSON.
        return ad.create(JSON_MEDIA_TYPE, value.toString());
    }
}
