/*
 * Wraps an OkHttp response body so that each read reports progress to a DownloadListener. The
 * listener receives three figures: bytes done, the expected total and the body length, with the
 * earlier download's byte count added to the first two. The content type and length are passed
 * straight through. The source is wrapped once and cached, so every read goes through the same
 * counting stream.
 */
package org.cocos2dx.lib;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a download's body and reports to the listener as it is read; counts are offset by the
 * bytes an earlier, resumed download already holds.
 */
class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final DownloadListener progressListener;
    private final long lastContentLen;
    private BufferedSource bufferedSource;

    ProgressResponseBody(ResponseBody responseBody, DownloadListener progressListener, long lastContentLen) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        this.lastContentLen = lastContentLen;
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
        // Wrapping lazily and keeping the wrapper means totalRead builds up across all reads of
        // this body instead of restarting at zero for a new wrapper.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                private long totalRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 marks the end of the stream, so nothing is counted or reported
                    // then. Example: with lastContentLen 500 and a 100000-byte body, a first read
                    // of 8192 bytes reports 8692, 100500 and 100000.
                    if (bytesRead != -1) {
                        totalRead += bytesRead;
                        long contentLength = responseBody.contentLength();
                        progressListener.onProgress(lastContentLen + totalRead,
                                lastContentLen + contentLength, contentLength);
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
