package ads.slot

/** Receives each native ad a loader has loaded. */
typealias StateForwarder = (NativeAd2) -> Unit
