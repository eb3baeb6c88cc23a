/*
 * Shows the welcome page, whose switch controls the profanity preference. Each view creation
 * forces the switch off, then a coroutine waits for remote configuration and adopts its default.
 * The wait is capped at 4096 ms and also joins every child job of the remote config scope before
 * the setting is read; a timeout is reported and counts as false. A changed value refreshes the
 * theme and logs an analytics event. Once preferences load, the title and description pass through
 * the censorship filter, and each settings load spins the logo.
 */
package app.intro

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import reporting.ErrorReporter
import app.loading.LateinitAction
import app.log.Logger2 as Logger
import app.prefs.BooleanPreference
import logging.LogLevel
import config.ConfigSource
import app.theme.AppColors
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.RemoteConfigHandler
import pl.bralavia.funnyweather.RemoteSettings
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager.await
import pl.bralavia.funnyweather.shared.R as SharedR

class WelcomeIntroFragment : IntroFragment() {
    override val rootFragment = IntroPage.WELCOME

    private lateinit var logoImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView
    private lateinit var profanitySwitch: SwitchCompat
    private lateinit var profanityDescription: TextView

    /**
     * Its lambda sets the given bitmap on the ImageView it runs against; the logo view is attached
     * in onCreateView.
     */
    private val logoLoader = LateinitAction<ImageView, Bitmap> { setImageBitmap(it) }

    override val animationDelay = 128L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val layout = inflater.inflate(R.layout.intro_fragment_welcome, container, false)
                as ViewGroup
        logoImageView = layout.findViewById(R.id.logo)
        logoLoader.attach(logoImageView)
        descriptionTextView = layout.findViewById(R.id.description)
        titleTextView = layout.findViewById(R.id.title)

        profanitySwitch = layout.findViewById(R.id.profanity_switch)
        profanityDescription = layout.findViewById(R.id.profanity_description)
        // Starts off regardless of any stored value, and false is written before the listener
        // exists, so this write does not refresh the theme.
        profanitySwitch.isChecked = false
        BooleanPreference.PROFANITY.set(prefs, false)
        profanitySwitch.setOnCheckedChangeListener { _, value ->
            BooleanPreference.PROFANITY.set(prefs, value)
            introActivity?.refreshTheme()
        }

        val activity = introActivity!!
        activity.refreshTheme()
        // Runs in the activity's lifecycle scope, so it is cancelled with the activity.
        activity.lifecycleScope.launch {
            val remoteProfanity = try {
                withTimeout(4096L) {
                    await(ConfigSource.REMOTE_CONFIG)
                    // Waits for remote config work already started in that scope, so the default
                    // is read after it finishes.
                    RemoteConfigHandler.defaultScope.coroutineContext.job.children.forEach { it.join() }
                    RemoteSettings.PROFANITY_BY_DEFAULT.getBoolean()
                }
            } catch (e: TimeoutCancellationException) {
                ErrorReporter.report(
                    LogLevel.MINOR_FAIL, "WelcomeFragment",
                    "remote profanity config timed out", e,
                )
                false
            }
            // Stops here if the scope was cancelled during the wait, before the views are touched.
            coroutineContext.ensureActive()

            val localProfanity = profanitySwitch.isChecked
            // Setting isChecked fires the listener only when the state changes, and the listener
            // then stores the preference and refreshes the theme.
            profanitySwitch.isChecked = remoteProfanity
            // Example: if remote is false and the switch is still false, this returns with no log
            // or event. If remote is true, the code logs, refreshes again and sends the event with
            // value "true".
            if (localProfanity == remoteProfanity) return@launch
            Logger.info("WelcomeFragment", "onCreateView: newProfanity: $remoteProfanity")

            activity.refreshTheme()
            AnalyticsHelper.logger.logEvent(
                AnalyticsHelper.valueBundle(remoteProfanity.toString()),
                "intro_profanity_remote_set_to",
            )
        }

        return layout
    }

    override fun setColors(colors: AppColors) {
        accessibilityHelper.pendingColors = colors
        if (!accessibilityHelper.ready) return
        titleTextView.setTextColor(colors.textColor)
        descriptionTextView.setTextColor(colors.textColor)
        profanitySwitch.setTextColor(colors.textColor)
        profanityDescription.setTextColor(colors.textColor)
    }

    override fun onPrefsLoaded(censorship: UiCensorship) {
        val activity = introActivity ?: return
        // Returns before onCreateView has assigned the text views, because reading an unset
        // lateinit would throw.
        if (!::descriptionTextView.isInitialized) return
        titleTextView.text = censorship.getCensoredString(activity, SharedR.string.welcome)
        descriptionTextView.text = censorship.getCensoredString(
            activity, SharedR.string.welcome_description,
        )
    }

    override fun loadSettings() {
        // Rotation is relative to the current angle, so each load adds another 1080 degrees over
        // 1.5 s after a 128 ms delay.
        logoImageView.animate()
            .rotation(logoImageView.rotation + 360f * 3f)
            .setDuration(1500L)
            .setStartDelay(128L)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }
}
