/*
 * Periodic liveness ping for a connection. Each run sends a ping only if every earlier interval
 * ping has been answered. Otherwise it closes the connection and returns -1 instead of its repeat
 * delay.
 */
package http2.connection;

import java.io.IOException;

import concurrent.Task;

public final class OutgoingPingTask extends Task {
    public final TextInfo connection;
    public final long delay;

    public OutgoingPingTask(String str, TextInfo textInfo, long j) {
        connection = textInfo;
        delay = j;
        super(str, true);
    }

    @Override
    public final long runOnce() {
        boolean failCase;
        synchronized (connection) {
            TextInfo conn = this.connection;
            // If fewer pongs have come back than pings went out, the last ping went unanswered.
            // For example, 5 sent and 4 received fails.
            if (conn.intervalPongsReceived < conn.intervalPingsSent) {
                failCase = true;
            } else {
                conn.intervalPingsSent++;
                failCase = false;
            }
        }

        if (failCase) {
            // The close happens outside the synchronized block, after the lock is released.
            connection.close(2, 2, null);
            return -1L;
        }

        try {
            // A write failure closes the connection, but delay is still returned below.
            connection.writer.ping(1, 0, false);
        } catch (IOException e) {
            connection.close(2, 2, e);
        }
        return delay;
    }
}
