/*
 * Feeds a RecyclerView a week forecast made of day rows, ad rows and a providers row, in an order
 * set by an ItemManager from WeekItemManagers. updateDays checks the new data; creates, resizes or
 * drops the ad controller; rebuilds the manager against the old one so changes reach this adapter;
 * then posts a ScrollNotifier. Binding reads positions through the manager, and stable ids pack
 * the row type with a day id or ad index. Lifecycle and parent visibility go to the ad controller,
 * and a scroll listener sits on the RecyclerView's view tree between attach and detach.
 */
package app.ideas

import android.app.ActivityOptions
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.RecyclerView

import app.ads.AdLoader2
import app.cache.EnumList
import app.init.WeekItemManagers
import app.theme.AppColors
import app.timestamps.TimestampIntents
import androidx.core.app.ActivityOptionsCompat
import app.text.StringTruncator
import app.weather.bundle.WeatherCondition
import app.weather.forecast.WeatherProvider
import app.weather.fragments.WeekFragment
import ads.slot.AdSlotListAdapter
import ads.slot.LifecycleEvent
import ads.slot.NativeAdViewFactory

import kotlin.NoWhenBranchMatchedException

import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ThemedAdapter
import pl.bralavia.funnyweather.WeatherProvidersView
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily

class ForecastAdapter(colors: AppColors) : ThemedAdapter(colors) {

	var themeSource: WeekFragment? = null
	var adController: AdSlotListAdapter? = null
	internal var pendingReload: Boolean = false

	/**
	 * Holds the last lifecycle visibility. updateDays replays it, along with parentVisible, into a
	 * newly created ad controller.
	 */
	private var lifecycleVisible = false
	var parentVisible = false

    private val adViewFactory: NativeAdViewFactory = AdLoader2.instance.adViewFactory
    var isAnimate = true
    val days = ArrayList<LFWeatherDaily>(8)
    private val sources = EnumList(WeatherProvider::class.java)
	/**
	 * Highest position that has faded in so far; only rows beyond it animate, so scrolling back up
	 * shows no fade.
	 */
	private var lastAnimatedPosition = -1
    /**
     * Day holders currently bound: added in onBindViewHolder and removed in onViewRecycled.
     * adViewHolders does the same for ad rows.
     */
    internal val boundHolders = HashSet<ContextViewHolder>((8 / .75f).toInt() + 1)
    internal val adViewHolders = HashSet<ContextViewHolder>(0)

	/**
	 * Replaced on every updateDays; all position lookups go through the current manager.
	 */
	internal var itemManager: ItemManager
	internal val visibleRect = Rect()

    val handler = Handler(Looper.getMainLooper())
	internal val scrollListener = ScrollListener(this, 0)

	fun setLifecycleVisible(visible: Boolean) {
		// A repeated value returns early, so this method never sends the ad controller the same
		// state twice in a row.
		if (lifecycleVisible == visible) return
		lifecycleVisible = visible

		val event = LifecycleEvent.LIFECYCLE
		if (visible) {
			adController?.onEvent(event)
		} else {
			adController?.dispatchEventInactive(event)
		}

		handler.post(ScrollNotifier(this, 0))
	}

	init {
		// Starts with no ads, the still empty days list and no dispatcher, so no diff runs. days
		// and the fields above are ready here because initializers run in text order.
		itemManager = WeekItemManagers.createItemManager(0, days, null, null)
		// Stable ids depend on getItemId being unique, which is why updateDays rejects repeated
		// day ids.
		setHasStableIds(true)
	}

	fun openDayDetails(activity: MainActivity, item: LFWeatherDaily, dayHolder: DayViewHolder) {
		val intent = TimestampIntents.createIntent(activity, item, -1)
		// Pairs each day view, plus the app bar, with a shared-element transition name for the
		// opened screen.
		val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
				activity,
				androidx.core.util.Pair<View, String>(dayHolder.dateView, "date"),
				androidx.core.util.Pair<View, String>(dayHolder.condTextView, "condtext"),
				androidx.core.util.Pair<View, String>(dayHolder.iconView, "condimage"),
				androidx.core.util.Pair<View, String>(dayHolder.tempFunnyView, "tempfunny"),
				androidx.core.util.Pair<View, String>(dayHolder.tempValueView, "tempvalue"),
				androidx.core.util.Pair<View, String>(activity.appBarLayout, "appBarLayout")
		)

		@Suppress("NewApi")
		val optionsBundle = options.toBundle()
		// When no bundle is produced, the screen still opens, only without the shared-element
		// transition.
		if (optionsBundle != null) {
			activity.startActivity(intent, optionsBundle)
		} else {
			activity.startActivity(intent)
		}

		activity.navigateHome()

		// Rebinds the first row 2048 ms later on the main thread.
		handler.postDelayed({ this.notifyItemChanged(0) }, 2048)
	}

	fun updateDays(
            activity: MainActivity,
            daysList: List<LFWeatherDaily>,
            requestedAdCount: Int
    ) {
		require(requestedAdCount >= 0) { "requestedAdCount < 0" }

		// stable item ids rely on unique day ids
		run {
			val ids = HashSet<Int>((daysList.size / .75f).toInt() + 1)

			daysList.forEach {
				// add returns false for an id already seen. For example, ids 5, 6, 5 fail on the
				// third day with IllegalArgumentException, before any adapter state changes.
				val prev = !ids.add(it.dayId)
				require(!prev) { "LFWeatherDaily ids must be unique. Detected repeating id: ${it.dayId}! $daysList" }
			}
		}

		var adController = adController
		if (requestedAdCount > 0) {
			if (adController == null) {
				adController = AdSlotListAdapter(activity, requestedAdCount)
				this.adController = adController

				// A new controller gets the current lifecycle and parent visibility at once, so it
				// starts in step with the screen.
				if (lifecycleVisible) {
					adController.onEvent(LifecycleEvent.LIFECYCLE)
				} else {
					adController.dispatchEventInactive(LifecycleEvent.LIFECYCLE)
				}

				if (parentVisible) {
					adController.onEvent(LifecycleEvent.PARENT_VISIBILITY)
				} else {
					adController.dispatchEventInactive(LifecycleEvent.PARENT_VISIBILITY)
				}
			}

		} else {
			// When zero ads are requested, the old controller's slots are set to zero before the
			// controller is dropped.
			adController?.setSlotCount(0)
			adController = null.also { this.adController = it }
		}

		// The ad count used for layout is the number of slots the controller holds after resizing,
		// not the requested count. Without a controller it is 0.
		val realAdCount = adController?.run {
			setSlotCount(requestedAdCount)
			slots.size
		} ?: 0

		check(realAdCount >= 0) { "realAdCount < 0" }

		// days is cleared and refilled in place, not replaced.
		days.clear()
		days.addAll(daysList)
		// sources is refilled from the first day with a non-empty providers list. If no day has
		// one, it stays empty.
		sources.clear()

		// providers of the first day that has any
		val fabricWeather = daysList
				.firstOrNull { it.raw.providers.isNotEmpty() }
				?.raw
				?.providers
		 if (fabricWeather != null) {
			sources.addAll(fabricWeather)
		}

		// Passing the current manager and this adapter lets the new manager diff against the old
		// rows and notify this adapter, as the managers in this package do in their constructors.
		itemManager = WeekItemManagers.createItemManager(realAdCount, days, itemManager, this)

		handler.post(ScrollNotifier(this, 0))
	}

	override fun getItemCount(): Int {
		return itemManager.itemTypes.size
	}

	override fun getItemId(position: Int): Long {
		val itemType = itemManager.itemTypes[position]
		val itemId: Int = when (itemType) {
			0 -> itemManager.getWeatherAt(position).dayId
			1 -> itemManager.getAdIndex(position)
			2 -> 0
			else -> throw UnreachableStatementError(itemType)
		}
		// item type in the high 32 bits, per-type id in the low 32 bits
		return (itemManager.itemTypes[position].toLong() shl 32) or (itemId.toLong() and 0xFFFFFFFFL)
	}

	override fun getItemViewType(position: Int): Int {
		return itemManager.itemTypes[position]
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		when (viewType) {
			0 -> {
				val view = LayoutInflater
						.from(parent.context)
						.inflate(R.layout.day_item, parent, false)
				return DayViewHolder(view)
			}
			1 -> {
				val adView = adViewFactory.createAdView(parent.context)
				return AdRowHolder(adView)
			}
			2 -> {
				val providers = WeatherProvidersView(parent.context, null, 14)
				return ProvidersViewHolder(providers)
			}
			else -> throw UnreachableStatementError(viewType)
		}
	}

	override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
		// Every holder this adapter creates must extend ContextViewHolder, or this cast throws.
		val callerHolder = genericHolder as ContextViewHolder

		if (callerHolder is DayViewHolder) {
			boundHolders.add(callerHolder)
			// This cast holds only while the RecyclerView lives in a MainActivity; any other
			// context makes it throw.
			val activity = callerHolder.context as MainActivity
			val colors = colors
			val dateTextView = callerHolder.dateView
			val condTextView = callerHolder.condTextView
			val tempFunnyView = callerHolder.tempFunnyView
			val tempValueView = callerHolder.tempValueView
			val condIconView = callerHolder.iconView
			val precProbView = callerHolder.precipView

			val appBar_textColor = colors.appBar
			dateTextView.setTextColor(appBar_textColor)
			condTextView.setTextColor(appBar_textColor)
			tempFunnyView.setTextColor(appBar_textColor)
			tempValueView.setTextColor(appBar_textColor)
			condIconView.setColorFilter(appBar_textColor)
			precProbView.setTextColor(appBar_textColor)

			val item = itemManager.getWeatherAt(position)
			val date = item.date
			val icon = item.icon
			val htmlCondition = item.condFunny
			val humanTemp = item.tempFormatted
			val tempDesc = item.tempFunny

			dateTextView.setText(date)
			condIconView.setImageResource(icon)
			condTextView.setText(htmlCondition)
			tempValueView.setText(humanTemp)
			tempFunnyView.setText(tempDesc)

			val raw = item.raw
			// At most one extra line is shown: precipitation chance first, then wind on windy
			// days. Otherwise the line is cleared and hidden, so a recycled holder does not keep
			// the previous day's text.
			if (raw.condition.isPrecipitation && !raw.precipProbability.isNaN()) {
				precProbView.text = item.precipProbability
				precProbView.visibility = View.VISIBLE
			} else if (raw.condition === WeatherCondition.WINDY && !raw.wind.isNaN()) {
				precProbView.text = item.windFormatted
				precProbView.visibility = View.VISIBLE
			} else {
				precProbView.text = null
				precProbView.visibility = View.GONE
			}

			if (position > lastAnimatedPosition) {
				val itemView = callerHolder.itemView
				itemView.startAnimation(AnimationUtils.loadAnimation(itemView.context, android.R.anim.fade_in))
				lastAnimatedPosition = position
			}

			// Rebuilt on each bind, so a click opens the day now shown at this position.
			val clickListener = View.OnClickListener { openDayDetails(activity, item, callerHolder) }
			callerHolder.itemView.setOnClickListener(clickListener)

		} else if (callerHolder is ProvidersViewHolder) {
			val colors = colors
			callerHolder.providersView.setColors(colors)
			callerHolder.providersView.setProviders(sources)

		} else if (callerHolder is AdRowHolder) {
			adViewHolders.add(callerHolder)
			val colors = colors
			callerHolder.adRow.setColors(colors)

			val adSlotAdapter = adController
			// Without a controller, the ad row is left unbound.
			if (adSlotAdapter != null) {
				adSlotAdapter.bindAdView(callerHolder.adRow, itemManager.getAdIndex(position))
			}
		} else {
			throw NoWhenBranchMatchedException()
		}
	}

	override fun onViewRecycled(genericHolder: RecyclerView.ViewHolder) {
		val holder = genericHolder as ContextViewHolder
		super.onViewRecycled(holder)

		if (holder is DayViewHolder) {
			boundHolders.remove(holder)
		} else if (holder is AdRowHolder) {
			val adController = adController
			if (adController != null) {
				val bindingAdapterPosition = holder.bindingAdapterPosition
				// A holder whose item was removed reports a negative position, and then no ad slot
				// is touched.
				if (bindingAdapterPosition >= 0) {
					val adIndex = itemManager.getAdIndex(bindingAdapterPosition)
					// Sets the slot's visibility event inactive as its row is recycled.
					adController.slots[adIndex].setEventInactive(LifecycleEvent.VISIBILITY)
				}
			}
			adViewHolders.remove(holder)
		} else if (holder !is ProvidersViewHolder) {
			throw NoWhenBranchMatchedException()
		}
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		recyclerView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
	}

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		// Removed here so the view tree no longer holds the listener after detach.
		recyclerView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
		super.onDetachedFromRecyclerView(recyclerView)
	}

	override fun toString(): String {
		return java.util.StringJoiner(", ", "ForecastAdapter[", "]")
				.add("size=${itemManager.itemTypes.size}")
				.add("dailies=${days.size}")
				.add("itemManager=$itemManager")
				.toString()
	}
}
