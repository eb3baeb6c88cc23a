/*
 * Runs an HTTP/2 connection's read loop as a Kotlin Function0. It reads the connection preface,
 * then passes frames to itself as the FrameHandler until nextFrame reports there are no more. On
 * every exit path it closes the connection with codes chosen by outcome and quietly closes the
 * reader.
 */
package http2.connection;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import util.CertificateUtils;

public final class FrameReaderLoop implements FrameHandler, Function0 {
    public final TextInfo connection;
    public final Logger2 reader;

    public FrameReaderLoop(TextInfo connection, Logger2 reader) {
        this.connection = connection;
        this.reader = reader;
    }

    @Override
    public final Object invoke() {
        TextInfo connection = this.connection;
        Logger2 reader = this.reader;
        try {
            reader.readConnectionPreface(this);
            // The loop has no body because nextFrame does the work by calling back into this
            // handler.
            while (reader.nextFrame(false, this)) { }
        } catch (IOException e) {
            // An I/O failure is absorbed: the connection closes with the exception, and invoke
            // still returns normally.
            connection.close(2, 2, e);
            CertificateUtils.closeQuietly(reader);
            return Unit.INSTANCE;
        } catch (Throwable e) {
            // Any other throwable closes the connection without a cause and is then rethrown to
            // the caller.
            connection.close(3, 3, null);
            CertificateUtils.closeQuietly(reader);
            throw e;
        }
        // This runs only after the frame loop ends normally.
        connection.close(1, 9, null);
        CertificateUtils.closeQuietly(reader);

        return Unit.INSTANCE;
    }
}
