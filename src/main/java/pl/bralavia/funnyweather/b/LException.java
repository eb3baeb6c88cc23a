/*
 * A checked exception that carries an isBug flag beside the message and cause. Every constructor
 * leads to the three-argument one, and isBug is false unless passed.
 */
package pl.bralavia.funnyweather.b;

public class LException extends Exception {
    public final boolean isBug;
    private static final long serialVersionUID = -8973852145544846011L;

    public LException(String detailMessage) {
        this(detailMessage, false);
    }

    public LException(String detailMessage, Throwable throwable) {
        this(detailMessage, throwable, false);
    }

    public LException(String detailMessage, boolean isBug) {
        this(detailMessage, null, isBug);
    }

    public LException(Throwable throwable, boolean isBug) {
        this(null, throwable, isBug);
    }

    public LException(Throwable throwable) {
        this(null, throwable, false);
    }

    /**
     * super(String, Throwable) keeps a null message as null, so an exception built from only a
     * cause has no message of its own, unlike Exception(Throwable).
     */
    public LException(String detailMessage, Throwable throwable, boolean isBug) {
        super(detailMessage, throwable);
        this.isBug = isBug;
    }
}
