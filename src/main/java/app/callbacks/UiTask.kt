/*
 * A Runnable that picks one UI or scheduling action by kind, with flag as its single option. The
 * actions forward to k4_2 or q9, show the soft keyboard for a view, finish an activity or cancel
 * weather presync work. The one-argument constructor builds the keyboard case with flag false,
 * which skips the insets controller and goes straight to InputMethodManager.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.inmobi.media.k4_2
import com.inmobi.media.q9
import app.compat.ContextServices
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import pl.bralavia.funnyweather.support.IdeasActivity
import androidx.work.WorkManager

class UiTask(
    val target: Any?,
    val flag: Boolean,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val target = target as k4_2
                k4_2.a(target, null, flag)
            }

            1 -> {
                val target = target as q9
                q9.D(target, flag)
            }

            2 -> {
                val panel = target as View
                // With flag true an insets controller is tried first: below API 30 it is built
                // from the hosting activity's window, and from 30 on it comes from the view. If
                // one is found, the IME is shown through it and run returns without reaching the
                // fallback.
                if (flag) {
                    var windowInsetsController: WindowInsetsControllerCompat? = null
                    if (Build.VERSION.SDK_INT < 30) {
                        // Walk the wrapper chain up to the hosting activity
                        var context: Context? = panel.context
                        // The loop stops at the first context that is not a wrapper, leaving the
                        // controller null when no Activity is found, so the InputMethodManager
                        // fallback runs.
                        while (context is ContextWrapper) {
                            if (context is Activity) {
                                val window = context.window
                                if (window != null) {
                                    windowInsetsController = WindowInsetsControllerCompat(window, panel)
                                }
                                break
                            }
                            context = context.baseContext
                        }
                    } else {
                        windowInsetsController = ViewCompat.getWindowInsetsController(panel)
                    }
                    if (windowInsetsController != null) {
                        windowInsetsController.show(WindowInsetsCompat.Type.ime())
                        return
                    }
                }
                ContextServices.getSystemService(panel.context, InputMethodManager::class.java)!!
                    .showSoftInput(panel, 1)
            }

            3 -> {
                val activity = target as IdeasActivity
                // flag true leaves the activity open; only false finishes it.
                if (flag) {
                    return
                }
                activity.finish()
            }

            else -> {
                val ctx = target as Context
                val workManager = WorkManager.getInstance(ctx)
                // Cancels the presync works: flag true picks the morning names, false the evening
                // ones; both cancels run on the WorkManager task executor, periodic first.
                val updaterTag = if (flag)
                    "WeatherUpdaterWorker_LWUS_presync_morning"
                else
                    "WeatherUpdaterWorker_LWUS_presync_evening"
                workManager.cancelUniqueWork(updaterTag)
                val onetimeTag = if (flag)
                    "WeatherUpdaterWorker_LWUS_onetime_presync_morning"
                else
                    "WeatherUpdaterWorker_LWUS_onetime_presync_evening"
                workManager.cancelUniqueWork(onetimeTag)
            }
        }
    }

    constructor(_imageview: View) : this(_imageview, false, 2)
}
