/*
 * Generic response envelope mapped by Gson. The numeric code and the response payload bind by
 * field name, while the message field reads the JSON key "msg". toString prints all three for
 * logging.
 */
package com.allatia.shanqi.http;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ResponseData<T> {
    private int code;
    @SerializedName("msg")
    private String message;
    private T response;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }


    @NonNull
    @Override
    public String toString() {
        // With code 0, message "ok" and no payload, this prints ResponseData{code=0, message='ok',
        // response=null}.
        final StringBuilder sb = new StringBuilder("ResponseData{");
        sb.append("code=").append(code);
        sb.append(", message='").append(message).append('\'');
        sb.append(", response=").append(response);
        sb.append('}');
        return sb.toString();
    }
}
