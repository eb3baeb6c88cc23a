/*
 * Exposes an ad request's format and unit id, which ForwardingAdListener uses to label
 * load-failure reports.
 */
package ads.bridge;

public interface AdRequestInfo {
    String getAdFormat();
    String getAdUnitId();
}
