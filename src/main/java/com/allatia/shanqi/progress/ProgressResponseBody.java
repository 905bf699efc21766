/*
 * Response body decorator that reports download progress. Type and length come from the wrapped
 * body. source wraps the real source once, on demand, so each read adds to a running total and
 * calls the observer with the total, the length and whether the stream has ended.
 */
package com.allatia.shanqi.progress;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import android.support.annotation.NonNull;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.allatia.netframe.interfaces.ProgressDownLoadListener;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {

    //实际处理的ResponseBody
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressDownLoadListener progressObserver;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressDownLoadListener progressObserver) {
        this.responseBody = responseBody;
        this.progressObserver = progressObserver;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            // Built on the first call and reused, so every caller shares one buffered stream and
            // one running total.
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    @NonNull
    private Source wrapSource(@NonNull Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Called on every read, including the final one that returns -1, where done is
                // true and the total stays unchanged.
                progressObserver.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
