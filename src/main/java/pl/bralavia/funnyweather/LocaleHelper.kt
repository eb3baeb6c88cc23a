/*
 * Resolves the app language and applies it to the default locale, AppCompat and configuration
 * contexts, and serves UI strings through a cached UiCensorship matching that language and the
 * profanity setting. It also builds the background-location rationale dialog, submits named tasks
 * to priority executors, decodes Base64 text with a shuffled or reversed key, and lets subclasses
 * define how replaceIgnoreCase rewrites each match. The language comes from AppCompat's
 * application locales first, then from the stored LANGUAGE preference. Every string helper goes
 * through getLocalizedStrings, so a change of language or profanity setting rebuilds the
 * censorship instance on its next use.
 */
package pl.bralavia.funnyweather

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.Base64
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.preference.PreferenceManager
import app.background.NamedWorkRunnable
import app.dialog.ButtonAction
import app.dialog.DialogBuilder
import app.dispatch2.LanguageParser
import app.dispatch2.NeverShowAgainToggle
import checks.Checks
import app.futures.CallbackFuture
import app.launcher.PermissionLauncher
import app.log.Logger2
import app.util2.ExecutionContext
import app.platform.isAndroid10OrLater
import app.platform.isAndroid11OrLater
import app.platform.isAndroid13OrLater
import app.platform.isAndroid7OrLater
import app.platform.isAndroid9OrLater
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.shared.R
import app.prefs.BooleanPreference
import app.prefs.StringPreference
import app.util4.AppUtils2
import app.util4.CharBuffer
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.Callable
import kotlin.math.abs

/**
 * Subclasses only supply appendReplacement for replaceIgnoreCase; the companion helpers need no
 * instance and are exposed to Java as static methods.
 */
abstract class LocaleHelper {

    companion object {

        @JvmField
        var lastCheckMillis: Long = 0

        @JvmField
        var lastLocation: LLocation? = null

        @JvmField
        var lastSyncMillis: Long = 0

        @JvmField
        var lastUpdateMillis: Long = 0

        @JvmField
        val lock: Any = Any()

        @JvmField
        var defaultTimeZone: TimeZone? = null

        /**
         * Returns a context whose resources use the app language, after also making that language
         * the JVM default locale.
         */
        @JvmStatic
        fun applyAppLocale(base: Context): Context {
            val appLanguage = getAppLanguage(base)

            var processed = base
            // Below API 33 the language is also pushed to AppCompat, built from the bare language
            // code only.
            if (!isAndroid13OrLater()) {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(Locale(appLanguage.code)))
            }

            val locale = appLanguage.toLocale()

            Locale.setDefault(locale)

            return createLocalizedContext(processed, locale)
        }

        /**
         * Copies the base configuration so the base context's resources are left unchanged; API
         * 24+ sets a one-entry LocaleList, older releases set a single locale.
         */
        @JvmStatic
        fun createLocalizedContext(baseContext: Context, locale: Locale): Context {
            val config = Configuration(baseContext.resources.configuration)
            if (isAndroid7OrLater()) {
                config.setLocales(LocaleList(locale))
            } else {
                config.setLocale(locale)
            }
            return baseContext.createConfigurationContext(config)
        }

        /**
         * Maps the app standby bucket to a label by upper bound, e.g. 10 gives "10_active", 25
         * gives "25_frequent", 50 gives "50_never_used" and 47 or 60 give "..._restricted++";
         * below API 28 the sentinel Int.MAX_VALUE yields "unsupported".
         */
        @JvmStatic
        fun getStandbyBucketName(context: Context): String {
            val bucket: Int = if (!isAndroid9OrLater()) {
                Int.MAX_VALUE
            } else {
                val usageStatsManager = ContextCompat.getSystemService(context, UsageStatsManager::class.java)
                if (usageStatsManager == null) {
                    // The missing service is reported first; the method then fails instead of
                    // returning a label.
                    Checks.missingService(context, UsageStatsManager::class.java)
                    throw NullPointerException()
                }
                (usageStatsManager as UsageStatsManager).appStandbyBucket
            }
            return when {
                bucket <= 10 -> "${bucket}_active"
                bucket <= 20 -> "${bucket}_working_set"
                bucket <= 30 -> "${bucket}_frequent"
                bucket <= 40 -> "${bucket}_rare"
                bucket <= 45 -> "${bucket}_restricted"
                bucket == 50 -> "${bucket}_never_used"
                bucket == Int.MAX_VALUE -> "unsupported"
                else -> "${bucket}_restricted++"
            }
        }

        /**
         * Reads the resource through the cached UiCensorship for the current language, so the text
         * is censored unless profanity is allowed.
         */
        @JvmStatic
        fun Context.getString3(resId: Int): String {
            val strings = getLocalizedStrings(this)
            return strings.getCensoredString(this, resId)
        }

        /** The string resource in the app language, censored like every UI text. */
        @JvmStatic
        fun getLocalizedString(context: Context, resId: Int): String = context.getString3(resId)

        /**
         * Same result as getLocalizedString and resolveString; all three delegate to getString3.
         */
        @JvmStatic
        fun getString(context: Context, resId: Int): String = context.getString3(resId)

        @JvmStatic
        fun resolveString(context: Context, resId: Int): String = context.getString3(resId)

        /**
         * Formats the censored string with formatArgs through the same cached UiCensorship.
         */
        @JvmStatic
        fun Context.getFormattedString(resId: Int, vararg formatArgs: Any?): String {
            val strings = getLocalizedStrings(this)
            return strings.getCensoredFormattedString(this, resId, *formatArgs)
        }

        /**
         * Takes the language of the first AppCompat application locale; if none is set, it is not
         * a known AppLanguage, or reading fails, the stored LANGUAGE preference is parsed instead.
         */
        @JvmStatic
        fun getAppLanguage(context: Context): AppLanguage {
            var locale: Locale? = null
            try {
                val locales: LocaleListCompat = AppCompatDelegate.getApplicationLocales()
                if (locales.size() > 0) {
                    locale = locales[0]
                }
            } catch (e: Exception) {
                // The failure is reported and the lookup continues with a null locale, so the
                // preference fallback is used.
                Logger2.reportException(true, e)
            }
            val appLanguage = AppLanguage.findLocationByName(locale?.language)
            return appLanguage ?: LanguageParser.parseLanguage(StringPreference.LANGUAGE.getValue(PreferenceManager.getDefaultSharedPreferences(context)))
        }

        /**
         * Returns the shared UiCensorship, replacing it whenever its language or enabled flag
         * differs from the current settings.
         */
        @JvmStatic
        fun getLocalizedStrings(context: Context): UiCensorship {
            val language = getAppLanguage(context)
            // Censoring is enabled exactly when the PROFANITY preference is false.
            val enabled = !BooleanPreference.PROFANITY.getValue()
            var censorship = UiCensorship.instance?.takeIf { 
                it.enabled == enabled && it.language == language 
            }

            // The lock-free check serves the common case; the recheck under the lock keeps two
            // threads from both building and installing an instance.
            if (censorship == null) {
                synchronized(UiCensorship::class.java) {
                    censorship = UiCensorship.instance?.takeIf { 
                        it.enabled == enabled && it.language == language 
                    }

                    if (censorship == null) {
                        UiCensorship(language, enabled).also {
                            UiCensorship.instance = it
                            censorship = it
                        }
                    }
                }
            }
            // Non-null here: it was either taken from the matching instance or newly created under
            // the lock.
            return censorship!!
        }

        @JvmStatic
        fun isPolishLanguage(context: Context): Boolean {
            return getAppLanguage(context) == AppLanguage.POLISH
        }

        /**
         * Compares three millisecond times against a 172_800_000 ms (48 h) window; a non-positive
         * thirdDate is always false. Example: first=0, second=259_200_000, third=86_400_000: the
         * first gap exceeds 48 h, the second and third gaps do not, so the final test returns true
         * because third < second.
         */
        @JvmStatic
        fun isWithinTwoDays(firstDate: Long, secondDate: Long, thirdDate: Long): Boolean {
            if (thirdDate <= 0) return false

            val timeDiff1 = abs(secondDate - firstDate)
            if (timeDiff1 > 172_800_000L) {
                val timeDiff2 = abs(thirdDate - firstDate)
                if (timeDiff2 > 172_800_000L) {
                    return thirdDate <= secondDate
                }
                val timeDiff3 = abs(thirdDate - secondDate)
                if (timeDiff3 > 172_800_000L) {
                    return thirdDate >= firstDate
                }
            }
            // Reached when first and second lie within 48 h of each other, or when third is within
            // 48 h of both.
            return thirdDate < secondDate || thirdDate > firstDate
        }

        /**
         * Compares only language and country, so locales differing only in variant or script are
         * equal; one null and one non-null gives false.
         */
        @JvmStatic
        fun localesEqual(locale1: Locale?, locale2: Locale?): Boolean {
            if (locale1 === locale2) return true
            if (locale1 == null) return false
            if (locale2 == null) return false

            return TextUtils.equals(locale1.language, locale2.language) &&
                   TextUtils.equals(locale1.country, locale2.country)
        }

        /**
         * Applies the app language like applyAppLocale, but returns no localized context.
         */
        @JvmStatic
        fun applyLocaleToActivity(activity: Context) {
            val appLanguage = getAppLanguage(activity)
            Locale.setDefault(appLanguage.toLocale())
            if (!isAndroid13OrLater()) {
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(Locale(appLanguage.code)))
            }
        }

        /**
         * Returns an unshown builder, or null below API 29 or when the user opted out of
         * background-location prompts.
         */
        @JvmStatic
        fun makeBkgLocRationaleDialog(
            activity: Activity,
            prefs: SharedPreferences,
            context: ExecutionContext?,
            launcher: PermissionLauncher,
            tag: String?,
            listener: ((DialogBuilder, Boolean) -> Unit)?
        ): DialogBuilder? {
            if (!isAndroid10OrLater()) {
                Logger2.reportException(true, IllegalStateException("Background location not needed on API ${Build.VERSION.SDK_INT}"))
                return null
            }

            // An opt-out stored in prefs suppresses the dialog entirely, with a warning logged
            // under tag.
            if (BooleanPreference.DONT_ASK_FOR_BKG_LOC_PERMS.get(prefs)) {
                Logger2.warn(tag, "makeBkgLocRationaleDialog: DONT_ASK_FOR_BKG_LOC_PERMS")
                return null
            }

            val message = StringBuilder(320)
                .apply {
                    append(activity.getString3(R.string.background_location_rationale))

                    // On API 30+ the message adds the system's own label for the background
                    // location option, so the text matches the settings screen.
                    if (isAndroid11OrLater()) {
                        val permLabel = activity.packageManager.backgroundPermissionOptionLabel.toString()
                        append(' ')
                        // A BACKGROUND execution context gets the instruction naming the grant
                        // button; any other context, including null, gets the manual-settings
                        // wording.
                        if (context === ExecutionContext.BACKGROUND) {
                            append(activity.getFormattedString(
                                R.string.bkg_loc_instruction,
                                activity.getString3(R.string.grant_it),
                                permLabel
                            ))
                        } else {
                            append(activity.getFormattedString(R.string.bkg_loc_instruction_manual, permLabel))
                        }
                    }
                }.toString()

            // Read once before building; it decides both the negative callback's state and whether
            // the never-show-again choice appears.
            val pref = BooleanPreference.BKG_LOC_PERM_DIALOG_DISMISSED.get(prefs)

            val builder = DialogBuilder(activity).apply {
                title(R.string.bkg_loc_perm_needed)
                this.message = message
                autoDismiss = true
                // Not cancelable, so the dialog closes only through one of its three buttons.
                cancelable = false
                positiveTextRes(R.string.grant_it)
                neutralTextRes(R.string.privacy_policy)
                negativeTextRes(R.string.funny_nope2)
                positiveCallback = ClickAction(activity, context, launcher, 0)
                neutralCallback = ButtonAction(activity, 1)
                // Without a listener the negative button has no callback.
                negativeCallback = listener?.let { NegativeClickListener(it, pref) }

                // The never-show-again choice appears only after the dialog has been dismissed
                // before, per BKG_LOC_PERM_DIALOG_DISMISSED.
                if (pref) {
                    items(arrayOf<CharSequence>(activity.getString3(R.string.never_show_again)))
                    itemsCallbackMultiChoice2(NeverShowAgainToggle(), true, null)
                }
            }

            return builder
        }

        /**
         * Fire-and-forget: the future from submitTask is discarded.
         */
        @JvmStatic
        fun runUrgent(message: String, runnable: Runnable) {
            submitTask(TaskPriority.URGENT, message, RunnableCallable(1, runnable))
        }

        /**
         * Creates a completer, hands it with taskId and callable to a NamedWorkRunnable on the
         * priority's executor, and returns the completer's future at once.
         */
        @JvmStatic
        fun submitTask(priority: TaskPriority, taskId: String?, callable: Callable<*>): CallbackFuture<Any?> {
            val future = CallbackFuture.newCompleter<Any?>(true)
            priority.executor.execute(NamedWorkRunnable(future, taskId, callable))
            return future.future
        }

        /**
         * Dekoduje tekst Base64 kopią klucza: przetasowaną ziarnem [version] albo odwróconą, gdy [version] to 0.
         */
        @JvmStatic
        fun decodeShuffled(version: Int, encoded: String, key: CharBuffer): String {
            val utils = AppUtils2
            // Flag 0 is Base64.DEFAULT; the decoded bytes are read as UTF-8 before being combined
            // with the key.
            val keyBytes = Base64.decode(encoded, 0)
            val keyString = String(keyBytes, Charsets.UTF_8)
            // Works on a copy so the caller's key buffer is not reordered.
            val workingKey = CharBuffer(key.chars.copyOf())

            if (version != 0) {
                val keySize = workingKey.chars.size
                if (keySize >= 2) {
                    // Seeding with version makes the shuffle repeatable: the same version always
                    // gives the same key order. Keys under two chars stay as they are.
                    val random = Random(version.toLong())
                    // Fisher–Yates from the end, e.g. a 3-char key swaps index 2 with a random
                    // index in 0..2, then index 1 with one in 0..1.
                    for (i in keySize - 1 downTo 1) {
                        val swapIndex = random.nextInt(i + 1)
                        workingKey.chars.let { chars ->
                            chars[i] = chars[swapIndex].also {
                                chars[swapIndex] = chars[i]
                            }
                        }
                    }
                }
            } else {
                workingKey.reverse()
            }

            // The XOR result is closed by use after its text is copied out.
            return utils.xorWithKey(keyString, workingKey).use { it.toString() }
        }
    }

    /**
     * Appends the text that stands in for the matched forbidden sequence.
     */
    abstract fun appendReplacement(sequence: CharSequence, builder: StringBuilder)

    /**
     * Applies forbiddenTexts one after another, each over the output of the previous. Example with
     * a replacement of "***": "Bad bad" with "bad" matches at 0, becomes "*** bad", then matches
     * at 4 and becomes "*** ***".
     */
    fun replaceIgnoreCase(target: String, forbiddenTexts: Iterable<CharSequence>): String {
        var matchResult: Int
        var inputString = target

        for (forbiddenText in forbiddenTexts) {
            var searchPosition = 0
            while (true) {
                // Pusty tekst nigdy nie pasuje
                matchResult = if (forbiddenText.isEmpty()) {
                    -1
                } else {
                    inputString.indexOf(forbiddenText.toString(), searchPosition, true)
                }
                if (matchResult < 0) break

                // The next search resumes at this index in the rebuilt string, measured by the
                // forbidden text's length, not the replacement's.
                searchPosition = matchResult + forbiddenText.length
                val stringBuilder = StringBuilder(inputString.length)

                // A match at index 0 has no prefix to copy.
                if (matchResult > 0) {
                    stringBuilder.append(inputString.substring(0, matchResult))
                }

                appendReplacement(forbiddenText, stringBuilder)

                // Copies the tail only when the match does not end the string.
                if (matchResult + forbiddenText.length < inputString.length) {
                    stringBuilder.append(inputString.substring(matchResult + forbiddenText.length))
                }

                inputString = stringBuilder.toString()
            }
        }
        // Returns target unchanged when nothing matches or the list is empty.
        return inputString
    }
}
