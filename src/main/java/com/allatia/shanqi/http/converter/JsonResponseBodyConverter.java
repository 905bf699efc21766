/*
 * Reads the whole response body as text and parses it into a JSONObject, returning null when the
 * text is not a JSON object. The result is cast to whatever T the call site declared.
 */
package com.allatia.shanqi.http.converter;

import okhttp3.ResponseBody;

import android.support.annotation.NonNull;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        return parseJson(value);
    }

    public T parseJson(@NonNull ResponseBody responseBody) throws IOException {
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody.string());
        } catch (JSONException ignore) {
        }
        return (T) json;
    }
}
