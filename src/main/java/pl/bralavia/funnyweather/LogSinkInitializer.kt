/*
 * Collects the value supplied by every ApiServices entry and adds all of them to LogCensorship's
 * forbidden terms.
 */
package pl.bralavia.funnyweather

import config.ConfigSource
import pl.bralavia.funnyweather.llog.utils.LogCensorship

internal fun ConfigSource.configureLogging() {
    val censorship = LogCensorship

    val initialSanitizingTerms: List<String> = ApiServices.entries.map { it.valueProvider() }
    censorship.forbidden.addAll(initialSanitizingTerms)
}
