/*
 * One click listener type that serves four unrelated handlers chosen by `kind`. The meaning and
 * type of the four untyped slots depend on that kind. Kind 0 opens a forecast day's details. Kind
 * 1 imports a phrase or an idea. Kind 2 shows a library's licence text in a dialog. Any other kind
 * closes a dialog and reopens the user-name dialog.
 */
package app.ideas

import pl.bralavia.funnyweather.getString3
import android.content.Context
import android.view.View
import com.google.firebase.auth.FirebaseUser
import app.dialog.DialogBuilder
import app.licenses.LibraryEntry
import app.weather.phrases.PhraseKey
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.databaseobjects.Idea
import pl.bralavia.funnyweather.databaseobjects.User
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.textmanagers.Phrase

class MultiClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val adapter = first as ForecastAdapter
                val activity = second as MainActivity
                val day = third as LFWeatherDaily
                val holder = fourth as DayViewHolder
                // Taps count only while the adapter animates and no reload is pending. Setting
                // `pendingReload` and disabling clicks on every bound row makes later taps no-ops.
                // Nothing here sets the flag back.
                if (adapter.isAnimate && !adapter.pendingReload) {
                    adapter.pendingReload = true
                    for (otherHolder in adapter.boundHolders as HashSet<DayViewHolder>) {
                        otherHolder.itemView.isClickable = false
                    }
                    val theme = adapter.themeSource
                    // Acts as a flag that is non-null only when an onboarding view existed and was
                    // dismissed.
                    var dismissed: Unit? = null
                    if (theme != null) {
                        val onboarding = theme.onboardingView
                        if (onboarding != null) {
                            onboarding.dismissByQueue(3)
                            dismissed = Unit
                        }
                        if (dismissed != null) {
                            // If onboarding was dismissed, opening is delayed by 256 ms and the
                            // method returns, so the details open once. Otherwise they open
                            // immediately below.
                            adapter.handler.postDelayed(
                                Runnable { adapter.openDayDetails(activity, day, holder) },
                                256L
                            )
                            return
                        }
                    }
                    adapter.openDayDetails(activity, day, holder)
                }
            }
            1 -> {
                val listener = third as IdeasAdapter
                val holder = fourth as IdeaViewHolder
                // A phrase takes precedence. When it is null, `idea` must be non-null or `!!`
                // throws.
                val phrase = first as Phrase?
                val idea = second as Idea?
                var text: String?
                var key: PhraseKey? = null
                if (phrase != null) {
                    text = phrase.content
                    key = phrase.phraseInfo
                } else {
                    text = idea!!.content
                }
                listener.mPrefs.edit()
                    .putBoolean("idea_import_discovered", true)
                    .apply()
                val activity = holder.activity
                // `key` is also null for a phrase without `phraseInfo`. This path copies the text
                // into a new `Phrase` and still requires a non-null `idea`.
                if (key == null) {
                    val copy = Phrase()
                    copy.content = text
                    LocaleHelper.runUrgent(
                        "IdeasAdapter_phrase_importer",
                        IdeaImportTask(activity, copy, listener, idea!!)
                    )
                } else {
                    // With a key, `PhraseIdeaAdder` receives `idea` as it is, which may be null.
                    LocaleHelper.runUrgent(
                        "IdeasAdapter_phrase_importer2",
                        PhraseIdeaAdder(text, key, activity, idea)
                    )
                }
            }
            2 -> {
                val activityContext = first as Context
                val title = second as String
                val entry = third as LibraryEntry
                val adapter = fourth as LibrariesAdapter
                // The dialog title comes from the second slot, the body is the entry's licence
                // text, and the OK button uses the adapter's `recyclerText` colour.
                val builder = DialogBuilder(activityContext)
                builder.title = title
                builder.message = entry.licenseContent
                builder.positiveText = getString3(activityContext, R.string.ok)
                builder.positiveColor = adapter.colors.recyclerText
                builder.show()
            }
            else -> {
                val invalid = IdeasActivity.forbiddenPathChars
                val activity = first as IdeasActivity
                val dialog = second as DialogBuilder
                val user = third as User
                val firebaseUser = fourth as FirebaseUser
                // The current dialog is closed before the event is logged and the name dialog
                // opens with `true`.
                dialog.dismiss()
                AnalyticsLogger.instance.logEvent(AnalyticsHelper.category("IdeasActivity"), "username_change_dialog")
                activity.showNameDialog(true, user, firebaseUser)
            }
        }
    }
}
