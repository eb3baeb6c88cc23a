/*
 * Wraps any throwable through LException's single-argument constructor.
 */
package pl.bralavia.funnyweather.b;

public class WearableException extends LException {
    public WearableException(Throwable throwable) {
        super(throwable);
    }

    private static final long serialVersionUID = 7901451619557525339L;
}
