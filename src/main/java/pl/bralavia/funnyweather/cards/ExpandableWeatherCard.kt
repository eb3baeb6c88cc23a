/*
 * Base for weather cards that grow to a taller height and reveal extra views. toggleExpanded flips
 * the expanded flag, animates the height through approachSizePx, and attaches a
 * CardAnimationUpdateListener that fades expandedViewList partway through. onRestoreInstanceState
 * applies a saved flag at once, with no animation, through the same hooks. Subclasses supply
 * expandedHeightDp and cardId, and may override the fade fractions, durations,
 * onExpandAnimationEnd and onCollapsed. Every expansion also logs a click event and sets a
 * "cards_discovered" preference.
 */
package pl.bralavia.funnyweather.cards

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import androidx.customview.view.AbsSavedState
import app.theme.AppColors
import inmobi.ads.CardExpandClickListener
import app.log.Logger2
import kotlin.jvm.internal.Ref
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter
import app.util4.AppUtils
import viewsize.approachSizePx

abstract class ExpandableWeatherCard(
    context: Context,
    attrs: AttributeSet?,
    layoutRes: Int,
    defStyleAttr: Int
) : BaseWeatherCard(context, attrs, layoutRes, defStyleAttr) {

    // state
    internal var expanded = false

    /**
     * This selects the "curr" or "daily" suffix of the click event name in trackCardClick.
     */
    @JvmField
    var useCurrent = true

    // UI
    lateinit var expandCollapseButton: ImageView

    /**
     * These views are faded in on expand and hidden on collapse; only those that are
     * ExpandedWeatherIndicator get recolored in setColors.
     */
    @JvmField
    val expandedViewList = ArrayList<View>(8)

    val expandedViews: Collection<View>
        get() {
            return expandedViewList
        }

    abstract val expandedHeightDp: Int

    /**
     * The fraction is compared against the height animator's animated fraction, so 0.0 starts the
     * collapse fade on the first frame, while expand waits until 0.7.
     */
    open val collapseItemsAnimationFraction: Double
        get() {
            return 0.0
        }

    open val collapseItemsAnimationDuration: Long
        get() {
            return 256
        }

    open val expandItemsAnimationFraction: Double
        get() {
            return 0.7
        }

    open val expandItemsAnimationDuration: Long
        get() {
            return 512
        }

    /**
     * The height follows the flag, which toggleExpanded flips before animating, so this already
     * reports the target height during an animation.
     */
    override val currentHeightPx: Int
        get() {
            return if (expanded) {
                expandedHeightPx
            } else {
                nominalHeightPx
            }
        }

    override fun bindViews() {
        titleTextView = findViewById<TextView>(R.id.card_title)
        iconImageView = findViewById(R.id.card_icon)
        expandCollapseButton = findViewById(R.id.expand_collapse)
        // The whole card, not only the arrow button, receives the expand/collapse click.
        setOnClickListener(CardExpandClickListener(this))
    }

    /**
     * This runs when the fade starts mid-animation, and immediately during restore.
     */
    open fun onExpandAnimationEnd(expanding: Boolean) {}

    open fun onCollapsed() {}

    override fun setColors(colors: AppColors) {
        super.setColors(colors)

        expandCollapseButton.setColorFilter(colors.background)
        // The cast only sees items that ExpandedIndicatorFilter accepted.
        expandedViewList.asSequence().filter(ExpandedIndicatorFilter).forEach {
            (it as ExpandedWeatherIndicator).setColors(colors)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // A null super state is replaced by an empty Bundle because SavedState takes a non-null
        // Parcelable.
        return SavedState(super.onSaveInstanceState() ?: Bundle(), expanded)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // State that is not ours is passed to the superclass unchanged.
        val ss = state as? SavedState ?: run {
            super.onRestoreInstanceState(state)
            return
        }

        ss.superState?.let { super.onRestoreInstanceState(it) }

        val savedExpanded = ss.expanded

        // Nothing happens when the saved flag equals the current one, so a card restored collapsed
        // into a collapsed card is left untouched.
        if (savedExpanded != expanded) {
            if (savedExpanded) {
                expanded = true
                // Restoring an expanded card also logs a click event and writes the discovery
                // preference.
                trackCardClick()

                layoutParams.height = expandedHeightPx

                // A zero-length 180 to 180 rotation with fillAfter leaves the arrow in the same
                // pose the expand animation ends in.
                expandCollapseButton.animation = RotateAnimation(
                        180f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                ).apply { this.duration = 0; this.fillAfter = true }

                for (v in expandedViews) {
                    v.alpha = 1f
                    v.visibility = View.VISIBLE
                }
                onExpandAnimationEnd(true)
                notifyExpandListener(true)
                requestLayout()
            } else {
                expanded = false
                onCollapsed()

                layoutParams.height = nominalHeightPx

                for (v in expandedViews) {
                    v.alpha = 0f
                    // Collapsed views become INVISIBLE rather than GONE, which matches the state
                    // the collapse fade is handed.
                    v.visibility = View.INVISIBLE
                }
                onExpandAnimationEnd(false)
                notifyExpandListener(false)
                requestLayout()
            }
        }
    }

    /**
     * Only expansion reaches expandListener, and in the code shown that happens only from
     * onRestoreInstanceState.
     */
    open fun notifyExpandListener( expanding: Boolean) {
        if (expanding) expandListener?.invoke()
    }

    private val expandedHeightPx: Int
        get() {
            // The dp value is converted on every read, using the current context's density.
            return AppUtils.dpToPx(context, expandedHeightDp)
        }

    class SavedState : AbsSavedState {
        val expanded: Boolean

        constructor(superState: Parcelable, expanded: Boolean) : super(superState) {
            this.expanded = expanded
        }

        constructor(parcel: Parcel, loader: ClassLoader) : super(parcel ,loader) {
            // Any nonzero byte reads as true; this must be read after the super state, in the same
            // order writeToParcel writes it.
            expanded = parcel.readByte().toInt() != 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeByte((if (expanded) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = ExpandableSavedStateCreator()
        }
    }

    abstract val cardId: Int

    var expandListener: (() -> Unit)? = null

    fun trackCardClick() {
        // For example, cardId 2 with useCurrent false sends "card_click_temp_daily". An id outside
        // 0 to 3 is reported and sends no event, but the preference below is still written.
        val id = when(cardId) {
            0 -> "city"
            1 -> "cond"
            2 -> "temp"
            3 -> "wind"
            else -> {
                Logger2.reportException(false, UnreachableStatementError(cardId))
                null
            }
        }
        if (id != null) {
            AnalyticsLogger.sendEvent(null, "card_click" + '_' + id + '_' + if (useCurrent) "curr" else "daily")
        }
        ErrorReporter.getApp()
                .prefs
                .edit { putBoolean("cards_discovered", true) }
    }

    companion object {

        @JvmStatic
        fun toggleExpanded(card: ExpandableWeatherCard) {
            // The flag is flipped before anything animates, so a second toggle during the
            // animation reverses direction from the new state.
            val expanding = !card.expanded
            card.expanded = expanding

            if (expanding) {
                card.trackCardClick()
            } else {
                card.onCollapsed()
            }

            val expHpx = if (expanding) card.expandedHeightPx else card.nominalHeightPx
            card.clearAnimation()

            val ctx = card.context

            // New holders for each toggle keep a previous animation's listener from blocking this
            // one's fade and finish steps.
            val faded = Ref.BooleanRef()
            val ended = Ref.BooleanRef()

            if (expanding) {
                // The arrow turns 0 to 180 degrees over 384 ms, and fillAfter holds it at 180 once
                // done.
                card.expandCollapseButton.animation = RotateAnimation(
                        0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                ).also { it.duration = 384 }
                        .apply { this.fillAfter = true }
                        .apply { this.interpolator = AnimationUtils.loadInterpolator(ctx, android.R.interpolator.accelerate_decelerate) }

                val va = card.approachSizePx(true, expHpx)
                va.addUpdateListener(CardAnimationUpdateListener(card, faded, ended, 0))
                va.start()
            } else {
                // fillBefore and fillAfter pin the arrow at 180 before the reverse turn and at 0
                // afterwards.
                card.expandCollapseButton.animation = RotateAnimation(
                        180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                ).also { it.duration = 384; it.fillBefore = true }
                        .apply { this.fillAfter = true }
                        .apply { this.interpolator = AnimationUtils.loadInterpolator(ctx, android.R.interpolator.accelerate_decelerate) }

                val va = card.approachSizePx(false, expHpx)
                va.addUpdateListener(CardAnimationUpdateListener(card, faded, ended, 1))
                va.start()
            }
        }
    }
}
