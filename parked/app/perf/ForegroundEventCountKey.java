/*
 * Metric key whose only behavior is naming the foreground trace event count metric.
 */
package app.perf;

public final class ForegroundEventCountKey extends m6.MetricKey {
    public static ForegroundEventCountKey INSTANCE;
    @Override
    public final String getMetricName() {
        return "com.google.firebase.perf.TraceEventCountForeground";
    }
}
