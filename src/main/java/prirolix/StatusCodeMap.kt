package prirolix

import com.inmobi.ads.InMobiAdRequestStatus.StatusCode

/**
 * InMobi load-failure status ([StatusCode] ordinal) to the failure class the listeners map onto
 * AdError2: 1–2 network, 3 no fill, 4–17 invalid request, anything else internal. Same grouping as
 * inmobi.ads.InMobiNativeListener.
 */
internal val statusCodeMap: IntArray = IntArray(StatusCode.entries.size) { ordinal ->
    when (val code = StatusCode.entries[ordinal]) {
        StatusCode.NETWORK_UNREACHABLE -> 1
        StatusCode.NO_FILL -> 3
        in StatusCode.AD_NOT_REQUESTED..StatusCode.MISSING_REQUIRED_DEPENDENCIES -> 4 + (code.ordinal - StatusCode.AD_NOT_REQUESTED.ordinal)
        else -> 0
    }
}
