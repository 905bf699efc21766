// Part of the AMap search stand-in (its server can't be had): the result code its searches deliver on success.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}
