package pl.bralavia.funnyweather;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** A plain main(): Robolectric's sandbox is only reachable through its JUnit runner, so run LaunchApp here. */
public final class LaunchMain {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
