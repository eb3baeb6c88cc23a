/*
 * One-shot connection task whose variant selects the work. Variant 0 writes a ping that uses
 * streamId and code as its payloads. Variant 1 drops streamId from the connection's pending push
 * requests. Any other variant writes RST_STREAM for streamId with code. Every path returns -1, and
 * write failures close the connection.
 */
package http2.connection;

import java.io.IOException;

import app.futures.support.FutureUtils;
import concurrent.Task;

public final class StreamTask extends Task {
    public final int variant;
    public final int code;
    public final TextInfo connection;
    public final int streamId;

    public StreamTask(String str, TextInfo textInfo, int i, int i2, int i3) {
        variant = i3;
        connection = textInfo;
        streamId = i;
        code = i2;
        super(str, true);
    }

    @Override
    public final long runOnce() {
        try {
            switch (variant) {
                case 0: {
                    // This reuses streamId and code as the two ping payload values, with the final
                    // flag set to true.
                    connection.writer.ping(streamId, code, true);
                    return -1L;
                }
                case 1: {
                    Holder holder = connection.pushObserver;
                    int i = code;
                    // getClass() forces a NullPointerException here if pushObserver is null.
                    holder.getClass();
                    FutureUtils.checkNotNullMessage(i, "errorCode");
                    // The connection lock guards currentPushRequests against concurrent changes
                    // from other tasks.
                    synchronized (connection) {
                        connection.currentPushRequests.remove(streamId);
                    }
                    return -1L;
                }
                default: {
                    FutureUtils.checkNotNullMessage(code, "statusCode");
                    connection.writer.rstStream(streamId, code);
                    return -1L;
                }
            }
        } catch (IOException e) {
            // An IOException from either write closes the connection with the exception as cause.
            connection.close(2, 2, e);
            return -1L;
        }
    }
}
