/*
 * Builds an EnabledChangeLambda from the application and activity and passes it to F on B_2.
 */
package pl.bralavia.funnyweather.support

import android.app.Activity
import com.google.android.play.core.appupdate.B_2
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.appUpdateCheckLambda(application: LApplication, activity: Activity) {
    B_2
        .F(
            EnabledChangeLambda(application, activity)
        )
}
