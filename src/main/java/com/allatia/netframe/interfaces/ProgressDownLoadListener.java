/*
 * Receives download progress as bytes so far, total bytes and a finished flag.
 */
package com.allatia.netframe.interfaces;

public interface ProgressDownLoadListener {
    void onProgress(long currentBytes, long totalBytes, boolean isFinish);
}
