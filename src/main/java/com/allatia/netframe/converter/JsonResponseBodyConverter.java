/*
 * Reads a Retrofit response body as text and parses it into a JSONObject, which is returned
 * through an unchecked cast to the converter's type parameter.
 */
package com.allatia.netframe.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody value) throws IOException {
        JSONObject jsonObj = null;
        try {
            // An IOException while reading the body is not caught here and reaches the caller.
            jsonObj = new JSONObject(value.string());
        } catch (JSONException e) {
            // 无法解析的响应体返回null
        }
        return (T) jsonObj;
    }
}
