/*
 * Chooses which weather provider to use. resolveProvider applies a location rule or reads the
 * stored name, and swaps in pickDefaultProvider's result when its pick is not allowed or not
 * enabled. pickDefaultProvider starts from a locale rule or a billing flag and walks a fallback
 * chain. Each fallback step is logged with the earlier exceptions chained as causes, and
 * providerFromName turns stored or flag strings into entries for both.
 */
package app.weather.forecast

import android.content.SharedPreferences
import app.log.Logger2
import app.prefs.StringPreference
import java.util.EnumSet
import java.util.Locale
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.BillingFlags
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.NotificationSettings

object WeatherProviderSelector {

    /**
     * Non-ally users with a European location get JALROVIO whatever the stored preference says.
     * Everyone else gets the stored provider, replaced by the default when it isn't allowed for
     * isAlly.
     */
    fun resolveProvider(prefs: SharedPreferences, isAlly: Boolean, location: LLocation?): ProviderInfo {
        var provider = if (!isAlly && location != null && location.isEurope) {
            WeatherProvider.JALROVIO
        } else {
            var preferredProvider = StringPreference.WEATHER_PROVIDER.get(prefs) { providerFromName(it) }
            if (!preferredProvider.isAllowed(isAlly)) {
                preferredProvider = pickDefaultProvider()
            }
            preferredProvider
        }

        // Computed on every call, even when the chosen provider is enabled, so any fallback
        // reporting inside it also runs each time.
        val defaultProvider = pickDefaultProvider()
        if (!provider.isEnabled()) {
            provider = defaultProvider
        }
        // The second ProviderInfo argument is false on every path.
        return ProviderInfo(provider, false)
    }

    @JvmStatic
    fun providerFromName(source: String?): WeatherProvider {
        if (source != null && source.length != 0) {
            // Matching is case-insensitive against each entry's key, lowercased with the device
            // locale.
            val type = source.lowercase(Locale.getDefault())
            for (lowerCaseKey in WeatherProvider.entries) {
                if (lowerCaseKey.key == type) {
                    return lowerCaseKey
                }
            }
            // Unknown names fall back to staticProvider just as null or empty ones do, but they
            // are reported unless they are one of these two names.
            if (type != "aeris" && type != "darksky") {
                Logger2.reportException(false, IllegalArgumentException(type))
            }
            return WeatherProvider.staticProvider
        } else {
            return WeatherProvider.staticProvider
        }
    }

    @JvmStatic
    fun pickDefaultProvider(): WeatherProvider {
        // ACCU is the default only for the Polish language with the notification flag on and ACCU
        // enabled; otherwise the billing flag's string is parsed.
        val default = if (LocaleHelper.isPolishLanguage(LApplication.instance) && NotificationSettings.ACCUWEATHER_DEFAULT_IN_POLAND.getBoolean() && WeatherProvider.ACCU.isEnabled()) {
            WeatherProvider.ACCU
        } else {
            val flag = BillingFlags.DEFAULT_WEATHER_PROVIDER
            val source = flag.getString()
            providerFromName(source)
        }

        // Despite its name, this set records the providers already tried, so the final loop skips
        // them; adding a duplicate is harmless.
        val enabledSet = EnumSet.of(default)
        if (default.isEnabled()) {
            return default
        }

        val ex1 = IllegalStateException("The default provider (frc) is disabled: $default")
        // Fallback order is staticProvider, then JALROVIO, then the remaining entries in
        // declaration order, and the first enabled one is returned.
        var fallback = WeatherProvider.staticProvider
        enabledSet.add(fallback)
        val ex2: Throwable
        if (fallback.isEnabled()) {
            Logger2.reportException(false, IllegalStateException("Using static default provider: $fallback", ex1))
            return fallback
        }
        ex2 = IllegalStateException("The default provider (static) is disabled: $fallback", ex1)
        fallback = WeatherProvider.JALROVIO
        enabledSet.add(fallback)
        if (fallback.isEnabled()) {
            Logger2.reportException(false, IllegalStateException("Using fallback provider: $fallback", ex2))
            return fallback
        }

        val ex3 = IllegalStateException("The default fallback provider is disabled: $fallback", ex2)
        for (other in WeatherProvider.entries) {
            if (enabledSet.contains(other)) {
                continue
            }
            enabledSet.add(other)
            if (other.isEnabled()) {
                // Only this step reports with true as the first argument.
                Logger2.reportException(true, IllegalStateException("Using another fallback provider: $other", ex3))
                return other
            }
        }

        // No entry is enabled, yet JALROVIO is returned, so a provider is always returned.
        Logger2.reportException(false, IllegalStateException("All providers disabled, using $fallback, though."))
        return fallback
    }
}
