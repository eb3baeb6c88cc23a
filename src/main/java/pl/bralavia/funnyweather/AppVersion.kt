/*
 * Wraps a version code and renders it as major, minor and patch parts through a joiner; BUILD_CODE
 * is set in the companion's initializer after the location helper instance is touched.
 */
package pl.bralavia.funnyweather

@JvmInline
value class AppVersion(val code: Int) {

    companion object {
        @JvmField
        val BUILD_CODE: Int

        init {
            // Fails when the instance has not been set up yet.
            LocationHelper.instance
            BUILD_CODE = 200151599
        }

        fun format(code: Int): String = app.futures.support.FutureUtils.newJoiner("AppVersion")
            .apply {
                val epoch = 200000000
                // E.g. 200151599 gives offset 151599, major 15 and minor 15; its patch of 99
                // exceeds 98, so the result is "version=15.15-production".
                val offset = code - epoch
                val major = offset / 10000
                val rest = offset - major*10000
                val minor = rest / 100
                val patch = rest - minor*100

                val flavorSuffix = if (patch <= 98) ".$patch-internal" else "-production"
                add("version=$major.$minor$flavorSuffix")
                add("code=$code")
            }
            .toString()
    }

    override fun toString() = format(code)
}
