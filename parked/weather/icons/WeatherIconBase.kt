/*
 * Base for icon providers whose two untyped fields, iconSource and attachment, mean different
 * things depending on which constructor ran. With the Context and ContentType constructor, the
 * get*Ids lookups build a PhraseKey from the time type in attachment and ask the CustomTextPool in
 * iconSource for matching ids. With the AppCompatDelegateImpl constructor, registerReceiver and
 * unregisterReceiver use the delegate's mContext and keep the receiver in attachment. With the
 * Context constructor, wrapMenuItem caches wrappers in a lazily created MenuItemMap. Calling a
 * method that does not match the constructor used fails with a ClassCastException at its cast.
 */
package weather.icons

import android.content.Context
import android.content.IntentFilter
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDelegateImpl
import app.receiver.DispatchReceiver
import app.weather.bundle.CloudCover
import app.weather.display.TemperatureBand
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import app.weather.phrases.CustomTextPool
import app.weather.phrases.IconProvider
import app.weather.phrases.PhraseKey
import menus.SupportMenuItem
import wrappers.MenuItemWrapper
import maps.MenuItemMap

public abstract class WeatherIconBase : IconProvider {
    public abstract fun onPause(): Unit
    public abstract fun onResume(): Unit

    public abstract fun onDetach(): Unit

    public abstract fun onDestroy(): Unit

    public abstract fun setListener(pendingContent2: DispatchRunnable): Unit

    public abstract fun onStart(): Unit

    public abstract fun onStop(): Unit

    public abstract fun createIntentFilter(): IntentFilter

    /**
     * Plain menu items are returned unchanged. Support items get a MenuItemWrapper, so repeated
     * calls with the same item return the same wrapper instance.
     */
    public fun wrapMenuItem(menuItem: MenuItem) : MenuItem {
        if(menuItem is SupportMenuItem) {
            val support = menuItem
            // One wrapper is cached per support menu item.
            if (iconSource == null) {
                iconSource = MenuItemMap()
            }
            var result = (iconSource as MenuItemMap).getOrDefault(support, null) as MenuItem?

            if (result == null) {
                // attachment must hold a Context, as set by the Context constructor.
                result = MenuItemWrapper(attachment as Context, support)
                (iconSource as MenuItemMap).put(support, result)
            }
            return result
        }
        return menuItem
    }

    public constructor(ctx: Context, timeType: ContentType) {
        attachment = timeType
        iconSource = CustomTextPool.getInstance(ctx)
    }



    /**
     * attachment starts null, so the first registerReceiver creates the receiver.
     */
    public constructor(activity: AppCompatDelegateImpl){
        iconSource = activity
    }

    /**
     * Unregistering first keeps at most one registration per instance. An empty filter leaves the
     * instance unregistered with attachment cleared.
     */
    public fun registerReceiver() {
        unregisterReceiver()
        val filter = createIntentFilter()
        if (filter.countActions() == 0) {
            return
        }
        if (attachment == null) {
            attachment = DispatchReceiver(this, 2)
        }

        (iconSource as AppCompatDelegateImpl).mContext.registerReceiver(attachment as DispatchReceiver, filter)
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered. attachment is
     * cleared either way, so the next registerReceiver builds a fresh receiver.
     */
    public fun unregisterReceiver() {
        if (attachment != null) {
            try {
                (iconSource as AppCompatDelegateImpl).mContext.unregisterReceiver(attachment as DispatchReceiver)
            } catch (exception: IllegalArgumentException) {
            }
            attachment = null
        }
    }

    public abstract fun getIconCount(): Int

    /**
     * Holds a CustomTextPool, an AppCompatDelegateImpl, an IconSlot list or a MenuItemMap,
     * depending on the constructor and on wrapMenuItem.
     */
    @JvmField
    public var iconSource: Any? = null
    /**
     * Holds a ContentType, a DispatchReceiver or a Context, depending on the constructor and on
     * registerReceiver.
     */
    @JvmField
    public var attachment: Any? = null

    /**
     * Fills the list with iconCount fresh slots. A count of zero or less leaves the list empty,
     * because 0 until n is then an empty range.
     */
    constructor(iconCount: Int) {
        iconSource = ArrayList<IconSlot>()

        for (i in 0 until iconCount) {
            (iconSource as ArrayList<IconSlot>).add(IconSlot())
        }
    }

    /**
     * iconSource stays null until wrapMenuItem first meets a support item.
     */
    constructor( context: Context){
        attachment = context
    }

    /**
     * The band's ordinal is the level, so the third band looks up level 2.
     */
    override fun getTemperatureIds(tempBand : TemperatureBand): IntArray {
        val paramType = ConditionParameterType.TYPE_PARAMETER_TEMP
        return (iconSource as CustomTextPool).collectCustomIds(PhraseKey(attachment as ContentType, paramType, tempBand.ordinal))
    }

    /**
     * Ordinals 0 and 1 both map to sunny and pass the cover's level. Ordinal 2 maps to partly
     * cloudy, also with its level. Ordinal 3 maps to overcast with level fixed at 0. Any other
     * ordinal throws.
     */
    override fun getCloudIds(clouds: CloudCover): IntArray {
        val ordinal = clouds.ordinal
        val timeType = attachment as ContentType
        return when (ordinal) {
            0, 1 ->
                (iconSource as CustomTextPool).collectCustomIds(
                    PhraseKey(
                        timeType,
                        ConditionParameterType.TYPE_PARAMETER_COND_SUNNY,
                        clouds.level
                    )
                )

            2 ->
                (iconSource as CustomTextPool).collectCustomIds(
                    PhraseKey(
                        timeType,
                        ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY,
                        clouds.level
                    )
                )

            3 ->
                (iconSource as CustomTextPool).collectCustomIds(
                    PhraseKey(
                        timeType,
                        ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST,
                        0
                    )
                )

            else ->
                throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Conditions with no intensity, namely sleet, windy and fog, always use level 0.
     */
    override fun getSleetIds(): IntArray {
        val paramType = ConditionParameterType.TYPE_PARAMETER_COND_SLEET
        return (iconSource as CustomTextPool).collectCustomIds(PhraseKey(attachment as ContentType, paramType, 0))
    }

    override fun getWindyIds(): IntArray {
        val paramType = ConditionParameterType.TYPE_PARAMETER_COND_WINDY
        return (iconSource as CustomTextPool).collectCustomIds(PhraseKey(attachment as ContentType, paramType, 0))
    }

    /**
     * snowLevel is passed through without any range check; rain and wind levels below are handled
     * the same way.
     */
    override fun getSnowIds(snowLevel: Int): IntArray {
        val paramType = ConditionParameterType.TYPE_PARAMETER_COND_SNOWY
        return (iconSource as CustomTextPool).collectCustomIds(PhraseKey(attachment as ContentType, paramType, snowLevel))
    }

    override fun getRainIds(rainLevel: Int): IntArray {
        val paramType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
        return (iconSource as CustomTextPool).collectCustomIds( PhraseKey(attachment as ContentType, paramType, rainLevel) )
    }

    override fun getFogIds(): IntArray {
        val paramType = ConditionParameterType.TYPE_PARAMETER_COND_FOGGY
        return (iconSource as CustomTextPool).collectCustomIds( PhraseKey(attachment as ContentType, paramType, 0) )
    }

    override fun getWindIds(windLevel: Int): IntArray {
        val paramType = ConditionParameterType.TYPE_PARAMETER_WIND
        return (iconSource as CustomTextPool).collectCustomIds( PhraseKey(attachment as ContentType, paramType, windLevel) )
    }

    public companion object {
        /**
         * Float division, so percent 75, lower 50 and range 100 give 0.25. A range of 0 yields
         * Infinity, or NaN when percent equals lower, instead of throwing.
         */
        @JvmStatic
        public fun ratio(percent: Int, lower: Int, range: Int): Float {
            return (percent - lower).toFloat() / range
        }
    }

}
