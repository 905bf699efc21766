package com.allatia.shanqi.progress;

import a.af;
import a.x;

import android.support.annotation.NonNull;

import b.i;
import b.p;
import b.y;

import com.allatia.shanqi.http.callback.ProgressObserver;

import java.io.IOException;

public class ProgressResponseBody extends af {

    //实际处理的ResponseBody
    private final af responseBody;
    //进度回调接口
    private final ProgressObserver progressObserver;
    //包装完成的BufferedSource
    private b.e bufferedSource;

    public ProgressResponseBody(af responseBody, ProgressObserver progressObserver) {
        this.responseBody = responseBody;
        this.progressObserver = progressObserver;
    }

    @Override
    public x contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public b.e source() {
        // Wrapped once and cached so repeated source() calls share one byte counter.
        if (bufferedSource == null) {
            bufferedSource = p.a(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    @NonNull
    private y wrapSource(@NonNull y source) {
        return new i(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(@NonNull b.c_2 sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Reports after every read, with done true only once the source is exhausted.
                progressObserver.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
