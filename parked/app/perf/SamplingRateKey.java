/*
 * Metric key whose only behavior is naming the trace sampling rate metric.
 */
package app.perf;

public final class SamplingRateKey extends m6.MetricKey {
    public static SamplingRateKey INSTANCE;
    @Override
    public final String getMetricName() {
        return "com.google.firebase.perf.TraceSamplingRate";
    }
}
