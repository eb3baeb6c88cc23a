package prirolix

import android.content.Context
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.ads.AdView2
import app.theme.ThemeManager
import app.util4.AppUtils
import app.view.awaitGlobalLayout
import app.view.viewScope
import com.inmobi.ads.InMobiBanner
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.Callback
import pl.bralavia.funnyweather.ads.AdExceptionWrapper
import pl.bralavia.funnyweather.support.LApplication
import java.util.concurrent.TimeUnit

/**
 * InMobi banner ad. The banner is created only after
 *  * InMobi initialization has finished ([Callback.INMOBI])
 *  * the parent view has been laid out
 */
class InMobiBannerWrapper(
    private val parent: ViewGroup,
    ctx: Context, app: LApplication
) : AdView2(ctx, app) {
	
	private val container = RelativeLayout(ctx)
	private var banner: InMobiBanner? = null
	private var lastLoadTime: Long? = null
	
	
	private val scope = container.viewScope
	
	init {
		// Measured sizes are only valid after layout, so creation waits for it before reading
		// them.
		scope.launch {
			// construct banner object when the container has correct dimensions
			
			// In order to check for valid dimensions we will wait for
			// onGlobalLayout method.
			
			// wait for the global layout
			parent.awaitGlobalLayout()
			
			// now the layout process has finished
			// and parent view has laid out its children
			
			loadBanner()
		}
	}
	
	private suspend fun loadBanner() {
		
		// wait for InMobi library to be initialized
		Callback.INMOBI.awaitCallback()
		
		banner = try {
			InMobiBannerFactory.createBanner(context)
		} catch (t: Throwable) {
			if (t is OutOfMemoryError) throw t
			// OutOfMemoryError propagates untouched, and every other failure is wrapped in
			// AdExceptionWrapper. The same rule applies to every SDK call below.
			throw AdExceptionWrapper(t)
		}
		
		// set callbacks listener
		try {
			// Non-null because it is assigned just above.
			banner!!.setListener(BannerAdListener(this))
		} catch (t: Throwable) {
			if (t is OutOfMemoryError) throw t
			throw AdExceptionWrapper(t)
		}
		
		
		val theme = ThemeManager.getInstance()
		val divider = theme.getSnapshot(context, false).background
		
		// construct the ad with standard 320x50 dimensions for Banner format,
		// limited by the parent's size
		val adWidth = minOf(
			AppUtils.dpToPx(
				context, 320
			), parent.measuredWidth
		)
		val adHeight = minOf(
			AppUtils.dpToPx(
				context, 50
			),
			parent.measuredHeight
		)
		// Each side is the smaller of the standard size and the parent's. If 320dp is 640px and
		// the parent is 600px wide, the width is 600.
		banner!!.layoutParams = FrameLayout.LayoutParams(adWidth, adHeight)
		
		// center the banner on the theme's background color
		container.apply {
			gravity = Gravity.CENTER
			setBackgroundColor(divider)
			addView(banner)
		}
		
	}
	
	override fun createView(): View {
		return container
	}
	
	override fun load() {
		try {
			banner.also {
				// The banner is not created yet, so this retries after InMobi init plus 512 ms. It
				// repeats until loadBanner has assigned the banner.
				if (it == null) scope.launch {
					Callback.INMOBI.awaitCallback()
					delay(512)
					load()
				}
				else {
					val lastLoadTime = lastLoadTime
					val uptimeMillis = SystemClock.uptimeMillis()
					// Loads are throttled to one per 20 s of uptime. Calls inside that window are
					// dropped.
					if (lastLoadTime == null ||
                        uptimeMillis - lastLoadTime > TimeUnit.SECONDS.toMillis(20)) {
						it.load()
						this.lastLoadTime = SystemClock.uptimeMillis()
					}
				}
			}
		} catch (t: Throwable) {
			if (t is OutOfMemoryError) throw t
			throw AdExceptionWrapper(t)
		}
	}
	
	override fun pause() {
		banner?.let {
			try {
				it.pause()
			} catch (t: Throwable) {
				if (t is OutOfMemoryError) throw t
				throw AdExceptionWrapper(t)
			}
		}
	}
	
	override fun resume() {
		banner?.let {
			try {
				it.resume()
			} catch (t: Throwable) {
				if (t is OutOfMemoryError) throw t
				throw AdExceptionWrapper(t)
			}
		}
	}
	
	override fun destroy() {
		// Cancel first so a pending loadBanner or load retry cannot run after destroy.
		scope.cancel()
		banner?.let {
			try {
				it.destroy()
			} catch (t: Throwable) {
				if (t is OutOfMemoryError) throw t
				throw AdExceptionWrapper(t)
			}
		}
	}
}
