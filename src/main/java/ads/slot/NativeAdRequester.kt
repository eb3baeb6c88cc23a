package ads.slot

/** Requests native ads of one placement from one network; results go to the loader's listeners. */
abstract class NativeAdRequester {
    /** Starts one request. */
    abstract fun load()
}
