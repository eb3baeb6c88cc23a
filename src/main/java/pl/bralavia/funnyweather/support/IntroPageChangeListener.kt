package pl.bralavia.funnyweather.support

import androidx.viewpager2.widget.ViewPager2
import app.intro.IntroFragment

/**
 * Tracks the pager position and scroll direction, and holds the user on a page until its fragment
 * is interactive.
 */
class IntroPageChangeListener(val activity: IntroActivity) : ViewPager2.OnPageChangeCallback() {
    var isDragging = false
    var currentPosition = 0
    // We need this boolean to tell if user is scrolling to the next,
    // or to the previous fragment.
    var forward = true

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // Scrolling back only records the direction; it never forces a page.
        if (position < currentPosition) {
            forward = false
            return
        }
        forward = true
        val nextFragment: IntroFragment = activity.currentFragment ?: return
        if (nextFragment.isInteractive()) {
            return
        }
        // Example: at offset 0.15 nothing happens; from 0.2 on, the pager is sent back to
        // currentPosition.
        if (positionOffset < 0.2) {
            // Not scrolled far enough yet.
            return
        }
        scrollToPage(nextFragment)
    }

    override fun onPageSelected(position: Int) {
        val introActivity = activity
        val fragments = introActivity.pagerAdapter.fragments
        if (fragments.isEmpty()) {
            return
        }
        val positionOffset = if (forward) 1 else -1
        val adapter = introActivity.pagerAdapter
        // Forward from page 0 has no previous page, so nextFragment is null and only the switch
        // below runs.
        val nextFragment = if (position == 0 && positionOffset == 1) null else adapter.getFragment(position - positionOffset)

        // Moving forward past a page that is not interactive yet goes back to it.
        if (forward && nextFragment != null && !nextFragment.isInteractive()) {
            scrollToPage(nextFragment)
            return
        }
        introActivity.switchFragment(nextFragment, adapter.getFragment(position))
        introActivity.indicator.currentPos = position
        // currentPosition changes only after a switch, so a reverted scroll keeps the old value.
        currentPosition = position
    }

    fun scrollToPage(fragment: IntroFragment) {
        val viewPager = activity.viewPager

        // User input stays disabled while the page is set programmatically.
        viewPager.isUserInputEnabled = false

        // When already on the target page, switch to the first page before going back to it.
        val targetPosition = currentPosition
        if (viewPager.currentItem == targetPosition) {
            viewPager.currentItem = 0
        }

        viewPager.currentItem = targetPosition
        viewPager.isUserInputEnabled = true

        // onReady runs after user input is enabled again.
        fragment.onReady()
    }

    /**
     * Only a drag that starts on the last page and ends idle while moving forward leads to
     * goToNextPage; every other state clears isDragging.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager2.SCROLL_STATE_DRAGGING && !isDragging) {
            // Dragging started on the last page.
            if (currentPosition == activity.pagerAdapter.types.size - 1) {
                isDragging = true
                return
            }
        } else if (isDragging && forward && state == ViewPager2.SCROLL_STATE_IDLE) {
            // Dragging forward on the last page has stopped.
            if (currentPosition == activity.pagerAdapter.types.size - 1) {
                activity.goToNextPage()
            }
        }
        isDragging = false
    }
}
