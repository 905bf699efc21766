/*
 * Serializable envelope holding a numeric result code, a message and a generic data payload. It is
 * exposed only through plain getters and setters with no logic of their own.
 */
package com.allatia.shanqi.progress;

import java.io.Serializable;

public class ApiResult<T> implements Serializable {

    private int code;
    private String message;
    private T data;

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

    public T getData() {
        return data;
    }
    public void setData(T data) {
        this.data = data;
    }

}
