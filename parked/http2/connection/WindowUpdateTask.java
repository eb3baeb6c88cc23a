/*
 * One-shot task that writes a WINDOW_UPDATE of windowIncrement for streamId on the connection's
 * writer.
 */
package http2.connection;

import java.io.IOException;

import concurrent.Task;

public final class WindowUpdateTask extends Task {
    public final TextInfo connection;
    public final int streamId;
    public final long windowIncrement;

    public WindowUpdateTask(String str, TextInfo textInfo, int i, long j) {
        connection = textInfo;
        streamId = i;
        windowIncrement = j;
        super(str, true);
    }

    @Override
    public final long runOnce() {
        TextInfo connection = this.connection;
        try {
            connection.writer.windowUpdate(streamId, windowIncrement);
        } catch (IOException e) {
            // Failure goes through failConnection rather than close, and the task returns -1
            // whether or not the write succeeded.
            connection.failConnection(e);
        }
        return -1L;
    }
}
