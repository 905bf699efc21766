/*
 * A success callback; Response here is a type parameter, not a class.
 */
package com.allatia.netframe.interfaces;

public interface RequestDataListener<Response> {

    //请求成功
    void success(Response response);
}
