/*
 * An AssertionError for code paths that must not run; the Object form prefixes the value, so 7
 * gives "Unexpected value: 7".
 */
package pl.bralavia.funnyweather.b;

public class UnreachableStatementError extends AssertionError {
	private static final long serialVersionUID = 6934988477086730875L;

	public UnreachableStatementError() {
		super();
	}

	public UnreachableStatementError(Object o) {
		super("Unexpected value: " + o);
	}

	/**
	 * A Throwable argument selects this overload; it becomes the cause, and the message is its
	 * toString.
	 */
	public UnreachableStatementError(Throwable e) {
		super(e);
	}
}
