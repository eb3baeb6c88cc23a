package pl.bralavia.funnyweather

/** The application as code outside it reaches it before the app holders are ready. */
interface AppProvider

object AppProviderHolder {
    @Volatile
    @JvmField
    var instance: AppProvider? = null
}
