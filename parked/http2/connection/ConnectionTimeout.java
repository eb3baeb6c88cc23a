/*
 * Timeout node for an HTTP/2 connection. When it fires, it asks the reader to close and then
 * schedules at most one outstanding "degraded" ping on the connection's writer queue. The ping
 * counters and deadline are shared connection state, so they are only read and changed while
 * holding the connection's monitor. exitAndThrowIfTimedOut lets callers turn an expired timeout
 * into a SocketTimeoutException without declaring it.
 */
package http2.connection;

import java.io.IOException;
import java.net.SocketTimeoutException;

import concurrent.TaskQueue;
import tasks.ConnectionTask;
import timeout.TimeoutNode;

public final class ConnectionTimeout extends TimeoutNode {
    public final PromptKind reader;

    public ConnectionTimeout(PromptKind reader) {
        this.reader = reader;
    }

    @Override
    public final IOException newTimeoutException(IOException cause) {
        // The message is always "timeout", and any cause given is chained onto it.
        SocketTimeoutException exception = new SocketTimeoutException("timeout");
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }

    @Override
    public final void timedOut() {
        reader.closeLater(9);
        TextInfo textInfo = reader.connection;

        // The check and the increment sit under the connection lock, so two timeouts that fire
        // together cannot both count a ping.
        synchronized (textInfo) {
            long l = textInfo.degradedPongsReceived;
            long l2 = textInfo.degradedPingsSent;
            // Fewer pongs than pings means a degraded ping is still unanswered, so no second one
            // is sent. For example, 3 received and 4 sent returns early.
            if (l < l2) return;
            textInfo.degradedPingsSent = l2 + 1;
            // The pong deadline is one second (1E9 ns) after this moment.
            textInfo.degradedPongDeadlineNs = (long) 1E9 + System.nanoTime();
        }

        TaskQueue executor = textInfo.writerQueue;
        String str = androidx.recyclerview.widget.I_2.k(new StringBuilder(), textInfo.connectionName, " ping");

        ConnectionTask task = new ConnectionTask(str, textInfo, 3);
        // A delay of 0 runs the ping task as soon as the writer queue allows.
        executor.schedule(task, 0L);
    }

    public final void exitAndThrowIfTimedOut() {
        try {
            // The catch below also catches the exception thrown here and rethrows it unchanged
            // through sneakyThrow.
            if (exit()) {
                throw newTimeoutException(null);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
