/*
 * Runtime exception with a fixed message and the default BUG error id, whose stack trace is
 * replaced by one synthetic frame.
 */
package pl.bralavia.funnyweather.b;

public final class JebanyException extends LRuntimeException {

    private static final long serialVersionUID = - 3645561265790982569L;

    public JebanyException() {
        super("Skurwiel jebany");
        // Reports show only this single frame, not the throw site.
        setStackTrace(new StackTraceElement[]{
                new StackTraceElement(
                        "java.lang.StackTraceElement",
                        "<init>",
                        "StackTraceElement.java",
                        21) });
    }
}
