/*
 * Runtime exception that wraps an ANRError from the watchdog. It is built only through the static
 * factory, because the constructor is private.
 */
package pl.bralavia.funnyweather.b;

import com.github.anrwatchdog.ANRError;

public class ApplicationNotResponding extends RuntimeException {

    private ApplicationNotResponding(Throwable cause) {
        super(cause);
    }

    public static ApplicationNotResponding generateFromAnrError(ANRError cause) {
        return new ApplicationNotResponding(cause);
    }

    private static final long serialVersionUID = 5657070924864429587L;
}
