// Stand-in of an InMobi SDK 10.x internal (not served here): the ad configuration types the app's
// merged bucket classes name. Loads nothing; the stand-in SDK creates no configuration.
package com.inmobi.commons.core.configs

class AdConfig private constructor() {
    class WebAssetCacheConfig private constructor()
}
