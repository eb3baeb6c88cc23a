// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    /** Declaration order matters to callers that test ranges of codes. */
    public enum StatusCode {
        NETWORK_UNREACHABLE,
        NO_FILL,
        AD_ACTIVE,
        EARLY_REFRESH_REQUEST,
        AD_NOT_REQUESTED,
        MISSING_REQUIRED_DEPENDENCIES,
        REQUEST_TIMED_OUT,
        INTERNAL_ERROR,
        INVALID_RESPONSE,
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
        this.message = statusCode == StatusCode.NO_FILL
                ? "Ad request successful but no ad served."
                : statusCode.name();
    }

    public StatusCode getStatusCode() { return statusCode; }

    public String getMessage() { return message; }
}
