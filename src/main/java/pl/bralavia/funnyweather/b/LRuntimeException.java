/*
 * Runtime exception carrying a LogLevel error id, which defaults to BUG and can be read through
 * getErrorId.
 */
package pl.bralavia.funnyweather.b;

import logging.LogLevel;

public class LRuntimeException extends RuntimeException {

    public static final LogLevel
            DEFAULT_ERROR_ID = LogLevel.BUG;

    private static final long serialVersionUID = 4975385715373892352L;

    /**
     * Never null: each constructor falls back to DEFAULT_ERROR_ID.
     */
    private final LogLevel mErrorId;

    public LRuntimeException(final String message) {
        this(message, DEFAULT_ERROR_ID);
    }

    /**
     * Wrapping a cause always uses the default id; no constructor takes both a cause and an id.
     */
    public LRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
        mErrorId = DEFAULT_ERROR_ID;
    }

    public LRuntimeException(final String message, final LogLevel errorId) {
        super(message);
        mErrorId = errorId == null ? DEFAULT_ERROR_ID : errorId;
    }

    public LogLevel getErrorId() {return mErrorId;}
}
