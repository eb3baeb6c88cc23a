/*
 * Bundles the activity, preferences, prompt tracker, application and update holder for eligibility
 * checks; ConsentRequiredCheck reads only updateMan.
 */
package app.consent

import android.content.SharedPreferences
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import updates.AppUpdateHolder

data class EligibilityCheckArgs(
  val activity: MainActivity,
  val prefs: SharedPreferences,
  val procrastinator: PromptTracker,
  val app: LApplication,
  val updateMan: AppUpdateHolder
)
