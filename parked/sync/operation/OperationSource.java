/*
 * Immutable record of where an operation came from: a User or Server kind code, optional query
 * parameters and a tagged flag. Two shared instances cover the untagged user and server cases that
 * have no parameters.
 */
package sync.operation;

import common.NoOpStubs;

import view.CacheState;

public final class OperationSource {
	public final int kind;
	public final CacheState queryParams;
	public final boolean tagged;

	public static final OperationSource USER_SOURCE =  new OperationSource(Kind.User, null, false);
    public static final OperationSource SERVER_SOURCE =  new OperationSource(Kind.Server, null, false);

    public interface Kind {

		int User = 0x00000001;
		int Server =      0x00000002;
	}

	public OperationSource(int kind, CacheState queryParams, boolean tagged) {
		this.kind = kind;
		this.queryParams = queryParams;
		this.tagged = tagged;
		char[] cs = NoOpStubs.CHARS;
	}

	public String toString() {
        final String me;
        // Any kind code other than User or Server prints as the text "null" instead of throwing.
        me = switch (kind) {
            case Kind.User -> "User";
            case Kind.Server -> "Server";
            default -> "null";
        };

        return "OperationSource{" +
                "source=" + me +
                ", queryParams=" + queryParams +
                ", tagged=" + tagged +
                '}';
    }
}
