/*
 * Handles taps on About-screen entries, choosing the action by the index given at construction.
 * Most branches open a web page through AppUtils.viewUrl, switching to a Polish variant when
 * LocaleHelper reports Polish. Other branches show the changelog dialog, start feedback or open
 * the Facebook page. The result marks the click as handled: true for link branches, false for
 * changelog and feedback, and the openFacebookPage result for Facebook.
 */
package pl.bralavia.funnyweather.support

import androidx.preference.Preference

import app.changelog.ChangelogDialogFragment
import app.util2.AppUtils

import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.LocaleHelper

internal class PreferenceClickHandler(
    private val activity: AboutActivity,
    private val index: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Any index outside 0 to 6, such as the 7 AboutActivity passes for the version entry,
        // falls to the else branch and opens the store listing.
        return when (index) {
            FAQ -> {
                val target = if (LocaleHelper.isPolishLanguage(activity)) {
                    FAQ_URL_PL
                } else {
                    FAQ_URL
                }

                AppUtils.viewUrl(activity, target)

                true
            }
            CHANGELOG -> {
                // Skipped when the activity reports itself unusable. An older dialog under the
                // same tag is removed in the same transaction, so only one copy is shown.
                if (!activity.isUnusable) {
                    val fragmentManager = activity.supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    val previous = fragmentManager.findFragmentByTag("changelog_dialog")
                    if (previous != null) {
                        transaction.remove(previous)
                    }
                    ChangelogDialogFragment().show(transaction, "changelog_dialog")
                }
                false
            }

            FEEDBACK -> {
                val prefViewModel = activity.obtainFeedbackSender()
                prefViewModel.getPreparedFeedback()
                prefViewModel.askToSendFeedback(activity, null)
                false
            }
            EULA -> {
                AppUtils.viewUrl(
                    activity,
                    AppUtils.appendUtmSource(
                        if (LocaleHelper.isPolishLanguage(activity)) {
                            EULA_URL_PL
                        } else {
                            EULA_URL
                        },
                        "about"
                    )
                )

                AnalyticsLogger.instance.logItemEvent("eula_visited", "AboutActivity")
                true
            }
            PRIVACY_POLICY -> {
                val target = if (LocaleHelper.isPolishLanguage(activity)) {
                    PP_POLICY_URL_PL
                } else {
                    PP_POLICY_URL_EN
                }

                // Unlike the EULA branch, this query is appended directly with medium about. The
                // builder grows past its 32-character start size as needed.
                val targetWithUtm = StringBuilder(32)
                    .append(target)
                    .append("?utm_source=lfw_app&utm_medium=about")
                    .toString()

                AppUtils.viewUrl(activity, targetWithUtm)

                AnalyticsLogger.instance.logItemEvent("privacy_policy_visited", "AboutActivity")

                true
            }
            WEBSITE -> {
                // The Polish variant adds /pl/start to the site root; other locales open the root
                // as is.
                val minorUrl =
                    if (LocaleHelper.isPolishLanguage(activity)) "/pl/start"
                    else ""

                AppUtils.viewUrl(activity, "$WEBSITE_URL$minorUrl")
                true
            }
            DEVELOPER_FACEBOOK_PROFILE -> {
                AppUtils.openFacebookPage(activity)
            }
            else -> {
                AppUtils.viewUrl(
                    activity,
                    WEATHER_APP_EN_PLAY_STORE_URL + "about"
                )
                true
            }
        }
    }

    companion object {
        /**
         * These private indices must stay in step with the integers AboutActivity passes to the
         * constructor.
         */
        private const val FAQ = 0
        private const val CHANGELOG = 1
        private const val FEEDBACK = 2
        private const val EULA = 3
        private const val PRIVACY_POLICY = 4
        private const val WEBSITE = 5
        private const val DEVELOPER_FACEBOOK_PROFILE = 6

        private const val FAQ_URL = "https://weather-app.example/faq/"
        private const val FAQ_URL_PL = "https://weather-app.example/pl/faq-pl/"

        private const val EULA_URL = "https://weather-app.example/eula"
        private const val EULA_URL_PL = "https://weather-app.example/pl/eula-pl"

        private const val PP_POLICY_URL_EN = "https://weather-app.example/privacy"
        private const val PP_POLICY_URL_PL = "https://weather-app.example/pl/pp"

        private const val WEBSITE_URL = "https://weather-app.example"

        private const val WEATHER_APP_EN_PLAY_STORE_URL =
            "https://play.google.com/store/apps/details?id=com.example.weatherapp.release&referrer=utm_source%3Dfunnyweather_app%26utm_medium%3D"
    }
}
