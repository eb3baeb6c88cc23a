/*
 * Sets the intro's welcome-page logo once both the page and the bitmap are ready, then reports the
 * activity fully drawn and measures its pager, even if loading failed.
 */
package pl.bralavia.funnyweather.support

import android.graphics.Bitmap
import coroutine.CoroutineUtils
import app.work.SuspendAction
import java.io.IOException
import shared.ImageUtils
import app.util4.ViewDimensions

suspend fun loadIntroLogo(
    activity: IntroActivity,
    // Returns the logo bitmap.
    logoLoader: SuspendAction<Bitmap?>
) {
    // Suspends until the welcome page exists, so its logoView is there before any bitmap is set.
    val logoPage = activity.pagerAdapter.welcomeRef.await()
    try {
        val logo = logoLoader.await()
        if (logo != null) {
            ImageUtils.setImage(logoPage.logoView, null, logo, 1)
        }
    } catch (ex: IOException) {
        // The intro goes on without the logo.
    }

    CoroutineUtils.yieldNow()
    activity.reportFullyDrawn()

    ViewDimensions.sentinel.measure(activity.viewPager)
}
