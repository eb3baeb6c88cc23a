/*
 * Routes several unrelated click actions through one View.OnClickListener, picked by the integer
 * kind given at construction. The owner, firstArg and secondArg are untyped and are cast inside
 * each branch. The caller must pass the types that branch expects, or the click throws
 * ClassCastException. Kinds 0 and 1 open a URL through LibrariesAdapter.openUrl. Kind 2 starts the
 * hourly screen from the current weather card, kind 3 swaps a dialog for an account deletion
 * confirmation, and any other value requests background location.
 */
package app.ideas

import android.content.Context
import android.view.View
import app.dialog.DialogBuilder
import app.launcher.PermissionLauncher
import app.licenses.LibraryEntry
import app.theme.ColorSetter
import app.util2.AppUtils2
import app.util2.ExecutionContext
import app.weather.fragments.CurrentWeatherFragment
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.AccountDeletionRequest
import pl.bralavia.funnyweather.support.HourlyActivity
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.databaseobjects.User
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent

class DispatchClickListener(private val owner: ColorSetter, private val firstArg: Any, private val secondArg: Any, private val kind: Int) : View.OnClickListener {
  override fun onClick(view: View?) {
    when (kind) {
      0 -> LibrariesAdapter.openUrl(firstArg as Context, (secondArg as LibraryEntry).url)
      1 -> LibrariesAdapter.openUrl(firstArg as Context, "https://creativecommons.org/licenses/by/4.0/")
      2-> {
        val self = owner as CurrentWeatherFragment
        val activity = firstArg as MainActivity
        val weather = self.weatherItems
        // When the fragment has no weather items yet, the click is dropped without any feedback.
        if (weather != null) {
          val cur = secondArg as ImmutableLFWeatherCurrent
          val time = cur.phenomenonAt
          val location = activity.currentLocation
          val intent = HourlyActivity.createIntent(activity, weather, time, false, cur.hourlyCardType, location)
          activity.startActivity(intent)
          // This runs after startActivity, so the hourly screen has already been launched when the
          // main activity navigates home.
          activity.navigateHome()
        }
      }
      3 -> {
        val self = owner as IdeasActivity
        val dialog = firstArg as DialogBuilder
        val user = secondArg as User
        // The first dialog is dismissed before the confirmation is built, so the two never show at
        // the same time.
        dialog.dismiss()
        AnalyticsHelper.logger.sendEvent(AnalyticsHelper.itemIdBundle("IdeasActivity"),
            "delete_account_dialog")
        val builder = DialogBuilder(self)
        builder.title(R.string.delete_account)
            .content(R.string.delete_account_dialog_content)
            .positiveTextRes(pl.bralavia.funnyweather.shared.R.string.delete)
            .negativeTextRes(pl.bralavia.funnyweather.shared.R.string.cancel)
            .apply { positiveCallback = AccountDeletionRequest(self, user) }
          .show()
      }

      else -> {
        AnalyticsHelper.logger.logItemEvent("bkg_loc_dlg_result", "postive_changed_mind")
        val self = owner as MainActivity
        val executionContext = firstArg as ExecutionContext
        val launcher = secondArg as PermissionLauncher
        // The flag is set before requestBackgroundLocation, so it is already true while the
        // request runs.
        self.locationUiShowing = true
        AppUtils2.requestBackgroundLocation(self, executionContext, launcher)
      }
    }
  }
}
