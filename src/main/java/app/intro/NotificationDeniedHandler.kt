/*
 * Turns notifications off after a dialog choice: it clears the notification preference, unchecks
 * the fragment's switch and shows a short toast.
 */
package app.intro

import app.dialog.DialogBuilder
import app.util2.ToastLength
import pl.bralavia.funnyweather.support.IntroActivity
import pl.bralavia.funnyweather.shared.R

public final class NotificationDeniedHandler(
    private val fragment: NotificationsIntroFragment,
    private val activity: IntroActivity
) : Function2<DialogBuilder, Boolean, Unit> {

    /**
     * Both arguments go unused, so every call runs the same three steps.
     */
    override fun invoke(dialog: DialogBuilder, checked: Boolean) {
        fragment.setNotificationPrefs(false)
        fragment.notificationsSwitch.isChecked = false
        ToastLength.showToastFromResource(
            activity, R.string.dont_blame_it_on_me,
            ToastLength.LENGTH_SHORT
        )
    }

}
