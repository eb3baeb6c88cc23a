/*
 * Hosts an ad banner inside a FrameLayout and drives its lifecycle. Resume marks the view resumed
 * and then calls load, while pause and destroy act only once a banner wrapper is cached. Load
 * allows at most one request per ten seconds. Each AdExceptionWrapper from load, pause or resume
 * goes to handleAdException, which clears the layout and resets bannerWrapperHolder. In the layout
 * editor, no app or stats are set up and a placeholder TextView is shown instead.
 */
package pl.bralavia.funnyweather.support

import app.ads.RetryTask
import adstats.AdRequestLogger
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Keep
import app.ads.AdListener2
import app.ads.AdView2
import app.log.Logger2
import app.theme.AppColors
import app.theme.ColorSetter
import delegates.ResettableLazy
import kotlin.io.use
import logging.LogLevel
import pl.bralavia.funnyweather.AdStats
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.FeatureFlag
import pl.bralavia.funnyweather.ads.AdExceptionWrapper
import reporting.ErrorReporter
import util.Helpers

class AdBannerView @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(unwrapContext(context), attrs, defStyle, defStyleRes), ColorSetter {

    private val context = getContext()

    /** The context the banner is built in. */
    internal val adContext: Context get() = context

    internal val adLogger: AdRequestLogger
    internal val adListenerHolder: RetryTask = RetryTask(this, 1)

    internal var isResumed = false
    /**
     * Elapsed-realtime of the last load that did not throw. It is null until then, so the first
     * load is never throttled.
     */
    private var lastAdRequestTimeMillis: Long? = null

    internal lateinit var app: LApplication
    internal var textView: TextView? = null

    internal val bannerWrapperHolder = ResettableLazy(MenuNavigationAction(this, context, 5))
    private val bannerWrapper: AdView2? by bannerWrapperHolder

    init {
        val tag = (this.context as? BaseActivity)?.javaClass?.simpleName ?: "Ba"
        val stats = if (isInEditMode) null else AdStats.shared
        adLogger = AdRequestLogger(tag, stats)
        // app is assigned only outside edit mode; in the layout editor it stays uninitialized.
        if (!isInEditMode) app = LApplication.instance
        else {
            TextView(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                text = "Fucking mock ad"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
                addView(this)
            }
        }
    }


    fun load() {
        if (!app.areAdsEnabled()) return

        if (Logger2.isDebugBuild) Logger2.debug("Ba", "loadNewAd()")

        val adViewWrapper = bannerWrapper ?: run {
            ErrorReporter.report(LogLevel.BUG, "Ba", "loadNewAd: null view", NullPointerException("adViewWrapper"))
            return
        }

        // The ADS flag is set before the throttle check, so it is enabled even when this call is
        // throttled.
        FeatureFlag.ADS.setEnabled(true)

        // at most one request per 10 seconds
        lastAdRequestTimeMillis?.let {
            // Example: last request at 5,000 ms and now 12,000 ms gives 7,000 < 10,000, so this
            // call returns without requesting.
            if (SystemClock.elapsedRealtime() - it < 10000L) return
        }

        adLogger.requestStarted()
        try {
            Helpers.trace("Ba", "loadNewAd").use {
                adViewWrapper.load()
                // Recorded only after load returns, so a failed request does not start the
                // ten-second wait.
                lastAdRequestTimeMillis = SystemClock.elapsedRealtime()
            }
        } catch (e: AdExceptionWrapper) {
            adLogger.requestFailed(finalizeStats = false)
            handleAdException(e)
        }
    }

    fun pause() {
        // Checking cachedValue first keeps pause from acting when the holder has no cached value.
        if (isResumed && bannerWrapperHolder.cachedValue != null) {
            val adViewWrapper = bannerWrapper ?: run {
                ErrorReporter.report(LogLevel.BUG, "Ba", "pause: null view", NullPointerException("adViewWrapper"))
                return
            }
            try {
                adViewWrapper.pause()
            } catch (ex: AdExceptionWrapper) {
                handleAdException(ex)
            }
            // isResumed is cleared even when pause threw, so a later resume runs again.
            isResumed = false
        }
    }

    fun handleAdException(e: AdExceptionWrapper) {
        Logger2.reportException(true, e)
        removeAllViews()
        bannerWrapperHolder.reset()
    }

    fun resume() {
        if (isResumed) return
        val adViewWrapper = bannerWrapper ?: run {
            ErrorReporter.report(LogLevel.BUG, "Ba", "mAdViewWrapper: null view", NullPointerException("mAdViewWrapper"))
            return
        }
        try {
            adViewWrapper.resume()
        } catch (ex: AdExceptionWrapper) {
            handleAdException(ex)
        }
        // Set even when resume threw; load then runs, subject to the ten-second throttle.
        isResumed = true

        load()
    }

    /**
     * Kept on adListenerHolder, the RetryTask built with this view, rather than in a field of its
     * own.
     */
    var adListener: AdListener2?
        get() = adListenerHolder.listener
        set(value) {
            adListenerHolder.listener = value
        }

    override fun setColors(colors: AppColors) {
        textView?.setTextColor(colors.cardText)
        setBackgroundColor(colors.background)
    }

    fun destroy() {
        if (bannerWrapperHolder.cachedValue != null) {
            val adViewWrapper = bannerWrapper
            if (adViewWrapper != null) {
                try {
                    adViewWrapper.destroy()
                } catch (e: AdExceptionWrapper) {
                    Logger2.logException(true, e)
                } finally {
                    // The finally block clears the cached wrapper even if destroy throws.
                    bannerWrapperHolder.cachedValue = null
                }
            }
            removeAllViews()
        }
    }

    companion object {
        /**
         * Replaces a plain ContextWrapper whose base is an Activity with that Activity; for
         * example, a theme wrapper around an activity yields the activity. Any other context is
         * passed through, and a null base context throws.
         */
        private fun unwrapContext(context: Context): Context {
            return if (context !is Activity && context is ContextWrapper) {
                context.baseContext!!.let { if (it is Activity) it else context }
            } else context
        }
    }
}
