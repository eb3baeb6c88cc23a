package app.consent

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.platform.isAndroid13OrLater
import app.prefs.BooleanPreference
import pl.bralavia.funnyweather.AppVersion
import pl.bralavia.funnyweather.UiMessageQueue
import pl.bralavia.funnyweather.support.LApplication

/**
 * The messages MainActivity shows one at a time (UiMessageHandler shows them). [checkEligibility] tells whether a
 * message is due: null (not due), [MessageStop] (due) or a [FunctionCallback] (a check that may take a while).
 * The paced prompts ([type] set) are due once [PromptTracker] reaches their due day.
 */
enum class PromptKind(val type: PromptType?) {
    CONSENT_FORM(null),
    CONSENT(null),
    LEGAL(null),
    INFO(null),
    LOC_PERM_WARNING(null),
    NOTIF_PERM_WARNING(null),
    NOTIF_FAIL_WARNING(null),
    APP_UPDATE(null),
    CHANGELOG(null),
    FUNNY_WEATHER(null),
    DRAWER(PromptType.DRAWER_DISCOVERY),
    HOURLY(PromptType.HOURLY_DISCOVERY),
    CARDS(PromptType.CARDS_DISCOVERY),
    RATE_REQUEST(PromptType.RATING_PROMPT),
    ;

    fun checkEligibility(args: EligibilityCheckArgs): MessageResult? {
        val prefs = args.prefs
        val due = when (this) {
            CONSENT_FORM -> return slowCheck { ConsentStatusCheck().check() }
            CONSENT -> return slowCheck { ConsentStubCheck().check() }
            APP_UPDATE -> return slowCheck { ConsentRequiredCheck(args).check() }
            LEGAL -> !prefs.getBoolean("legal_disclosure_displayed", false)
            LOC_PERM_WARNING -> BooleanPreference.AUTO_LOCATE_SWITCH.read(prefs) && !hasLocationPermission(args.app)
            NOTIF_PERM_WARNING -> isAndroid13OrLater() && notificationsEnabled(prefs) &&
                ContextCompat.checkSelfPermission(args.app, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED &&
                !args.app.getSharedPreferences("nopersist", Context.MODE_PRIVATE).getBoolean("notif_perm_dismissed", false)
            // The persistent notification failed (notifFail) and the user did not opt out of the notice.
            NOTIF_FAIL_WARNING -> prefs.getBoolean("notifFail", false) && !prefs.getBoolean("notif_bug_dont_show", false)
            CHANGELOG -> prefs.getInt("last_version_code", 0) < AppVersion.BUILD_CODE
            DRAWER -> isDue(args.procrastinator, "drawer_discovered", prefs)
            HOURLY -> isDue(args.procrastinator, "hourly_discovered", prefs)
            CARDS -> isDue(args.procrastinator, "cards_discovered", prefs)
            RATE_REQUEST -> isDue(args.procrastinator, null, prefs)
            INFO -> UiMessageQueue.peek() != null
            // The app has no pacing for the premium promo: it is never chosen by itself.
            FUNNY_WEATHER -> false
        }
        return if (due) MessageStop else null
    }

    /** Whether the paced prompt should get a due day (not yet seen). */
    fun shouldSchedule(prefs: SharedPreferences, procrastinator: PromptTracker, app: LApplication): Boolean = when (this) {
        DRAWER -> !prefs.getBoolean("drawer_discovered", false)
        HOURLY -> !prefs.getBoolean("hourly_discovered", false)
        CARDS -> !prefs.getBoolean("cards_discovered", false)
        RATE_REQUEST -> true
        else -> false
    }

    /** A shown paced prompt loses its due day (scheduleMessage gives it a new one on the next start). */
    fun markShown(prefs: SharedPreferences, procrastinator: PromptTracker) {
        type?.let { procrastinator.clearCount(it) }
    }

    private fun isDue(procrastinator: PromptTracker, seenPref: String?, prefs: SharedPreferences): Boolean {
        if (seenPref != null && prefs.getBoolean(seenPref, false)) return false
        val dueDay = procrastinator.getCount(type!!) ?: return false
        return procrastinator.daysSinceFirstRun >= dueDay
    }

    private fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun notificationsEnabled(prefs: SharedPreferences): Boolean =
        BooleanPreference.NOTIF_SWITCH_PERSISTENT.read(prefs) || BooleanPreference.NOTIF_SWITCH_MORNING.read(prefs) ||
            BooleanPreference.NOTIF_SWITCH_EVENING.read(prefs)

    companion object {
        /** Every message, most important first (the first due one is shown). */
        val all: Lazy<List<PromptKind>> = lazy { entries.toList() }
    }
}
