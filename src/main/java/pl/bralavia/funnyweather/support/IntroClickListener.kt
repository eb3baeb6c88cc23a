/*
 * Handles intro button clicks: action 0 asks the activity for the next page, while any other value
 * moves the pager back by one.
 */
package pl.bralavia.funnyweather.support

import android.view.View

class IntroClickListener(
    val activity: IntroActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> activity.goToNextPage()
            // Go back one page
            else -> with(activity.viewPager) { currentItem -= 1 }
        }
    }
}
