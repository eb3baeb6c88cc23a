/*
 * Error thrown when code marked as unreachable runs; it always carries a fixed message.
 */
package pl.bralavia.funnyweather.b;

public class UnreachableStatementReachedError extends Error {
    public UnreachableStatementReachedError() {
        super("Executed \"unreachable\" statement");
    }

    private static final long serialVersionUID = 6934988477086730875L;
}
