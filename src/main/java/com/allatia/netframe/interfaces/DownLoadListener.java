/*
 * A one-result download callback; File here is a type parameter, not java.io.File.
 */
package com.allatia.netframe.interfaces;

public interface DownLoadListener<File> {
    void success(File response);
}
