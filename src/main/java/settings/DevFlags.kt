package settings

import android.content.Context
import androidx.preference.PreferenceManager
import pl.bralavia.funnyweather.support.LApplication

/**
 * A developer toggle kept in the default preferences under [key]. The hidden developer settings
 * switch it; until then it holds [default].
 */
class DevFlag(@JvmField val key: String, @JvmField val default: Boolean) {
    fun get(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, default)

    fun isEnabled(): Boolean = get(LApplication.instance)
}

/** A manual sync in developer mode skips the sync throttling. */
object DeveloperMode {
    @JvmField
    val flag = DevFlag("dev_mode", false)
}

/**
 * Gives the weather builders the phrase table (PhraseLookup), whose longest phrase of each kind then
 * stands in place of every picked text: a developer check of the layouts, off unless switched on.
 */
object FunnyTextsPrefetch {
    @JvmField
    val flag = DevFlag("dev_funny_texts_prefetch", false)
}

/** Makes premium users' syncs use the basic providers. */
object PremiumProvidersDisabled {
    @JvmField
    val flag = DevFlag("dev_premium_providers_disabled", false)
}

/** Stops every weather download; syncs deliver the saved weather only. */
object SyncDisabled {
    @JvmField
    val flag = DevFlag("dev_sync_disabled", false)
}

/** Developer switches of the debug build's extra reports. */
object DebugFlag {
    /** Reports each run of the dummy (workaround) work as an exception. */
    @JvmField
    val REPORT_DUMMY_WORK_RUN = DevFlag("dev_report_dummy_work_run", false)
}
