/*
 * Runs the intro flow: a ViewPager2 holding the welcome, legal, location and notifications pages,
 * with next and previous buttons and a progress indicator. The logo drawable loads on a background
 * coroutine while the layout is inflated; the main thread then blocks until it is ready and shows
 * it. switchFragment dismisses the old page and shows the new one; when it is given no new page,
 * it opens MainActivity and finishes. Colour and string changes are pushed to every page held in
 * the adapter's fragments map.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import app.log.Logger2
import app.theme.AppColors
import app.util2.AppUtils
import com.google.android.material.transition.MaterialElevationScale
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import app.intro.IntroFragment
import app.intro.IntroPage
import pl.bralavia.funnyweather.intro.IntroProgressIndicator
import app.intro.WelcomeIntroFragment

class IntroActivity : BaseActivity() {
    lateinit var root: CoordinatorLayout
    lateinit var prevButton: ImageButton
    lateinit var nextButton: ImageButton
    internal lateinit var indicator: IntroProgressIndicator
    lateinit var viewPager: ViewPager2

    private val pageChangeCallback = IntroPageChangeListener(this)
    internal val pagerAdapter = IntroPagerAdapter(this)
    /**
     * switchFragment stores the page shown here; goToNextPage and onResumeFragments read it.
     */
    internal var currentFragment: IntroFragment? = null

    override fun getScreenTitle() = "IntroActivity"

    override fun supportsBackgroundLoading() = true
    override fun initContent(savedInstanceState: Bundle?) {
        // Started before setContentView so the drawable lookup overlaps layout inflation.
        val introLogoLoaderDeferred = lifecycleScope.async(Dispatchers.Default) {
            // The app's Funny Weather logo, resolved through the resource cache.
            AppCompatResources.getDrawable(applicationContext, R.drawable.ic_funnyweather_standard)
        }

        setContentView(R.layout.activity_intro)
        root = findViewById(R.id.root)
        viewPager = findViewById(R.id.viewPager)
        indicator = findViewById(R.id.progressIndicator)
        prevButton = findViewById(R.id.prev)
        nextButton = findViewById(R.id.next)

        viewPager.adapter = pagerAdapter
        viewPager.offscreenPageLimit = IntroPage.offscreenPageLimit()
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // Fragments the fragment manager restored after recreation are registered again under
        // their rootFragment. Any fragment that is not an IntroFragment throws here.
        for (f in supportFragmentManager.fragments) {
            f as IntroFragment
            pagerAdapter.fragments[f.rootFragment] = f
            if (f is WelcomeIntroFragment) {
                pagerAdapter.welcomeRef.complete(f)
            }
        }
        // The four pages are appended in order, and the adapter is told of a four-item insert at
        // position 0. The indicator total is taken from types.size, which is 4 on a fresh adapter.
        IntroPage.WELCOME.let {
            pagerAdapter.types.add(it)
            pagerAdapter.types.add(IntroPage.LEGAL)
            pagerAdapter.types.add(IntroPage.LOCATION)
            pagerAdapter.types.add(IntroPage.NOTIFICATIONS)
            pagerAdapter.notifyItemRangeInserted(0, 4)
            indicator.totalCount = pagerAdapter.types.size
        }
        val nextListener = IntroClickListener(this, 0)
        val prevListener = IntroClickListener(this, 1)
        nextButton.setOnClickListener(nextListener)
        prevButton.setOnClickListener(prevListener)
        // The flow starts on the welcome page, so there is nothing to go back to yet.
        prevButton.visibility = View.INVISIBLE
        // Blocks the main thread until the logo task finishes. An exception from it is reported
        // instead of aborting initContent.
        try {
            runBlocking(EmptyCoroutineContext) {
                introLogoLoaderDeferred.await()
            }
        } catch (e: Exception) {
            Logger2.reportException(true, e)
        }
        // By this point the deferred has completed, so await returns without waiting.
        lifecycleScope.launch {
            val logo = findViewById<ImageView>(R.id.introLogo)
            val introLogoDrawable = introLogoLoaderDeferred.await()
            logo.visibility = View.VISIBLE
            logo.setImageDrawable(introLogoDrawable)
        }
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        AppUtils.applyPrimaryColor(this, colors.primary, false)
        for ((_, value) in pagerAdapter.fragments) {
            value.setColors(colors)
        }
        indicator.setColors(colors)
    }

    /**
     * Reloads the localized strings and hands them to every page.
     */
    fun refreshTheme() {
        censorship = LocaleHelper.getLocalizedStrings(this)

        for ((_, value) in pagerAdapter.fragments) {
            value.onPrefsLoaded(censorship)
        }
    }

    fun goToNextPage() {
        val currentFragment = currentFragment
        // A missing or interactive page lets the pager advance. Otherwise the page gets onReady
        // and the position stays the same.
        if ((currentFragment == null) || currentFragment.isInteractive()) {
            val lastPos = pagerAdapter.types.size - 1
            // Next on the last page passes null, which ends the intro and opens MainActivity.
            if (viewPager.currentItem == lastPos) {
                switchFragment(currentFragment, null)
            } else {
                viewPager.currentItem += 1
            }
        } else {
            currentFragment.onReady()
        }
    }

    fun switchFragment(oldFragment: IntroFragment?, newFragment: IntroFragment?) {
        val root = root
        val transition = MaterialElevationScale(true)
        transition.setDuration(256)
        // Animates the layout changes under root in the next frame, including the prev button
        // visibility set below.
        TransitionManager.beginDelayedTransition(root, transition)
        prevButton.visibility = if (newFragment is WelcomeIntroFragment) View.INVISIBLE else View.VISIBLE
        if (oldFragment != null) {
            // The move counts as forward only when the new page's rootFragment is non-null and
            // greater than the old one's. Ending the flow with null counts as not forward. The old
            // rootFragment must be non-null, or !! throws.
            val isForward = if (newFragment == null) false else {
                val newPage = newFragment.rootFragment
                newPage != null && newPage > oldFragment.rootFragment!!
            }
            oldFragment.onDismissed(isForward)
        }
        if (newFragment != null) {
            newFragment.scheduleShow()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        this.currentFragment = newFragment
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Re-shows the current page whenever the activity's fragments resume.
        currentFragment?.scheduleShow()
    }

    override fun attachBaseContext(base: Context) {
        LocaleHelper.applyLocaleToActivity(base)
        super.attachBaseContext(base)
    }

    override fun onDestroy() {
        // Unregisters the callback and drops the adapter, so the pager no longer holds this
        // activity's listener or adapter.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager.adapter = null
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }
}
