package com.allatia.shanqi.subscriber;

/**
 * One download progress report: bytes read so far, the body's length, and whether the body is done.
 */
public class ProgressEvent {
    /**
     * A plain holder: the fields read 0 and false until they are set.
     */
    private long bytesRead;
    private long contentLength;
    private boolean done;

    public long getBytesRead() {
        return bytesRead;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
