package app.intro

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.theme.ColorSetter
import app.theme.PendingColorsApplier
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.support.IntroActivity

/**
 * One page of the intro. The activity asks [isInteractive] before leaving the page forward and
 * calls [onReady] instead while the page still needs the user; [scheduleShow] plays the page's
 * entrance animation ([loadSettings]) once the page is shown.
 */
abstract class IntroFragment : Fragment(), ColorSetter {

    abstract val rootFragment: IntroPage

    /** Delay in ms between the page being shown and its entrance animation. */
    open val animationDelay: Long = 0L

    /** Colors that arrive before the views exist wait here until the page flushes them. */
    val accessibilityHelper = PendingColorsApplier(this)

    val introActivity: IntroActivity? get() = activity as? IntroActivity

    /** The app's default preferences, where the intro stores its choices. */
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(requireContext())

    private val showRunnable = Runnable { if (isAdded) loadSettings() }

    /** Whether the user may move past this page. */
    open fun isInteractive(): Boolean = true

    /** Called instead of advancing while the page is not interactive yet. */
    open fun onReady() {}

    /** Called when the user leaves this page; [forward] tells whether to a later page. */
    open fun onDismissed(forward: Boolean) {}

    /** Called when the language or profanity setting changed, so texts are set again. */
    open fun onPrefsLoaded(censorship: UiCensorship) {}

    /** The page's entrance animation. */
    open fun loadSettings() {}

    fun scheduleShow() {
        val root = view ?: return
        root.removeCallbacks(showRunnable)
        root.postDelayed(showRunnable, animationDelay)
    }

    /** The host's current colors are applied now; pages are created after its first resume. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        introActivity?.let { accessibilityHelper.pendingColors = it.themeDelegate.colors }
        accessibilityHelper.flush()
    }

    override fun onDestroyView() {
        view?.removeCallbacks(showRunnable)
        super.onDestroyView()
    }
}
