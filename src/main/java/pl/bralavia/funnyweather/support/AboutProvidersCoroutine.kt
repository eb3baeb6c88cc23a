/*
 * Highlights weather-provider entries on the about screen. It reads a provider list from an intent
 * extra, turns it into an EnumSet, maps each provider to one of two preferences, can drop
 * selfPreference, and asks the fragment to scroll to the providers category with those entries. A
 * missing extra, an empty list or a missing category ends the call quietly.
 */
package pl.bralavia.funnyweather.support

import androidx.preference.Preference
import app.platform.isAndroid13OrLater
import java.util.ArrayList
import java.util.EnumSet
import pl.bralavia.commons.ParcelableEnum
import app.weather.forecast.WeatherProvider

internal class AboutProvidersCoroutine(private val activity: AboutActivity, private val removeSelf: Boolean,
                                       private val selfPreference: LPreference,
                                       private val helper: AboutActivity.AboutPreferenceFragment,
                                       private val otherPreference: LPreference) {
        suspend operator fun invoke(scope: Any?) {
            val intent = activity.intent
            if (ParcelableEnum::class.java.isAssignableFrom(ArrayList::class.java)) {
                throw IllegalArgumentException(
                    "*Parcelable* methods shouldn't be used with ParcelableEnum anymore. " + ArrayList::class.java
                )
            }
            // Android 13 and later use the typed getSerializableExtra overload. Older versions
            // read the extra untyped and cast it, which throws ClassCastException if the extra is
            // not an ArrayList.
            val extra = (if (isAndroid13OrLater()) {
                intent.getSerializableExtra("pl.bralavia.funnyweather.extra.highlight_wproviders", ArrayList::class.java)
            } else {
                ArrayList::class.java.cast(intent.getSerializableExtra("pl.bralavia.funnyweather.extra.highlight_wproviders"))
            }) ?: return
            @Suppress("UNCHECKED_CAST")
            val providers = extra as ArrayList<WeatherProvider>
            // EnumSet.copyOf rejects an empty plain collection, so an empty list returns before
            // that call. The set also drops duplicates and iterates in ordinal order.
            val set = (if (providers.isEmpty()) null else EnumSet.copyOf(providers)) ?: return
            val list = ArrayList<LPreference>(WeatherProvider.entries.size)
            for (provider in set) {
                // Each highlighted provider maps to the preference that shows it
                val preference = when (provider.ordinal) {
                    0 -> selfPreference
                    1 -> otherPreference
                    else -> throw NoWhenBranchMatchedException()
                }
                list.add(preference)
            }
            // The set holds no duplicates, so at most one entry is removed. For example, providers
            // with ordinals 0 and 1 and removeSelf true leave only otherPreference.
            if (removeSelf) {
                list.remove(selfPreference)
            }
            // Scrolls to the providers category and then highlights the listed entries; a screen
            // without the category shows nothing.
            helper.scrollToPreference(
                helper.findPreference<Preference>("about_category_providers") ?: return,
                list
            )
        }
}
