/*
 * LPreference extends the androidx Preference with theme colors, an optional premium badge,
 * summaries that switch to a "disabled" text when the preference is disabled, dependencies where
 * any enabling dependency keeps it enabled, and a one-time weather sync after accepted changes.
 * The constructor's init block calls the open init(), which reads styled attributes.
 * onDependencyChanged and setEnabled both go through updateSummaryState, which stores and restores
 * summary text and summary providers. onBindViewHolder sets isInBind for the whole bind, so
 * notifyChanged posts a deferred notification instead of notifying at once, and it runs any queued
 * accessViewHolder actions last.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import app.theme.AppColors
import app.theme.ColorSetter
import app.theme.ThemeManager
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType
import reporting.reportException
import pl.bralavia.funnyweather.StyleableIds
import pl.bralavia.funnyweather.getFormattedString
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.shared.R
import app.reflect.makeAccessible
import reporting.ErrorReporter
import app.util2.AppUtils
import java.lang.reflect.Method

open class LPreference @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppUtils.resolveAttrOrDefault(context, R.attr.wrappedPreferenceStyleAttr, android.R.attr.preferenceStyle),
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes), ColorSetter {

    /**
     * Snapshot taken at construction; only setColors replaces it, and that also triggers a rebind.
     */
    var appColors: AppColors = ThemeManager.getInstance().getSnapshot(context, false); private set
    private val application = ErrorReporter.getApplication()

    var isDisplayingPremiumIndicator: Boolean = false
        private set

    /**
     * The badge is forced off once premium is active, and an unchanged value returns early without
     * a rebind.
     */
    fun setDisplayPremiumIndicator(isDisplayingPremiumIndicator: Boolean) {
        var value = isDisplayingPremiumIndicator
        // No premium indicator once premium is available
        if (application.isPremium()) {
            value = false
        }
        if (this.isDisplayingPremiumIndicator == value) {
            return
        }
        this.isDisplayingPremiumIndicator = value
        notifyChanged()
    }

    var showNormalSummaryOnDisabled = false
    /**
     * Maps each disjunctive dependency key to the disableDependent value it last reported; new
     * entries start as false.
     */
    private val dependenciesDisjunctive = HashMap<String, Boolean>(0)
    private var showDisabledPrefNameInSummary = true
    private var disabledDependencyTitle: CharSequence? = null
    private var enabledSummary: CharSequence? = null

    /**
     * Setting this while already disabled reapplies the summary, so the new text shows at once.
     */
    var disabledSummary: CharSequence = context.getString3(R.string.disabled)
        set(value) {
            field = value
            if (!isEnabled) {
                updateSummaryState(false)
            }
        }
    /**
     * Sync weather after an accepted change of this preference, except during the initial dispatch.
     */
    var syncWeatherAfterChange = false
    /**
     * Stays true from construction until onAttachedToHierarchy returns; setColors also sets it for
     * the length of its rebind.
     */
    var isDispatchingInitialChange = true

    private val afterPrefChangeListeners = HashSet<(LPreference) -> Unit>(0)

    /**
     * Runs from LPreference's init block, before any subclass property initializers and before
     * pendingViewHolderActions is created, so overrides must not depend on those. Attribute
     * indices 0 to 5 give, in order: disabled summary, minSdk, premium badge, show dependency
     * name, keep normal summary, and sync after change. enabledSummary is captured only when the
     * preference starts out enabled.
     */
    open fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val array = context.obtainStyledAttributes(attrs, StyleableIds.sliderAttrs, defStyleAttr, defStyleRes)
        setDisplayPremiumIndicator(array.getBoolean(2, false))
        showNormalSummaryOnDisabled = array.getBoolean(4, showNormalSummaryOnDisabled)
        showDisabledPrefNameInSummary = array.getBoolean(3, showDisabledPrefNameInSummary)

        minSdk = array.getInt(1, 0)

        syncWeatherAfterChange = array.getBoolean(5, syncWeatherAfterChange)
        disabledSummary = array.getString(0) ?: disabledSummary
        array.recycle()

        setLayoutResource(R.layout.proposit_pref)
        if (isEnabled) {
            enabledSummary = summary
        }
    }

    internal var minSdk = 0

    private var isInBind = false

    /**
     * Reports a non-fatal exception when called outside onBindViewHolder; onBindViewHolder's
     * finally clears the flag again.
     */
    fun inBindGuard() {
        if (!isInBind) {
            reportException(false, IllegalStateException("isInBind == false"))
        }
        isInBind = true
    }

    /**
     * A repeated key returns early because put returns the earlier value. The map entry is added
     * before the lookup, so a failed lookup or a missing dependency still leaves that key stored
     * as false.
     */
    fun addDisjunctiveDependency(dependencyKey: String) {
        if (dependenciesDisjunctive.put(dependencyKey, false) !== null) {
            return
        }

        var m = addDependentMethod
        if (m === null) {
            // Look up the hidden registration method in Preference or its superclasses
            var clazz: Class<*> = Preference::class.java
            var ex = null as ReflectiveOperationException?
            try {
                var found: Method
                do {
                    try {
                        found = clazz.getDeclaredMethod("registerDependent", Preference::class.java)
                        break
                    } catch (e: ReflectiveOperationException) {
                        if (ex === null) {
                            ex = e
                        }
                        // Walks up from Preference; once no superclass is left, the first lookup
                        // failure is rethrown and caught below.
                        clazz = clazz.superclass ?: throw ex ?: e
                    }
                } while (true)
                makeAccessible(found)
                m = found
            } catch (e: NoSuchMethodException) {
                reportException(true, e)
            }
            // A null result is cached as null, so the next call tries the lookup again.
            addDependentMethod = m
            if (m === null) return
        }

        // The dependency must already be reachable in the attached hierarchy; otherwise this
        // throws.
        val dep = findPreferenceInHierarchy<Preference>(dependencyKey)
            ?: throw IllegalStateException("Dependency '" + dependencyKey + "' not found for preference '" + key + "'")

        // Registers this preference with the dependency, so the dependency then calls
        // onDependencyChanged on it.
        m.invoke(dep, this)
    }

    private fun superNotifyChanged() {
        super.notifyChanged()
    }

    /**
     * While binding, the notification is posted to the main handler. Outside a bind, an
     * IllegalStateException from the superclass is reported and the notification is retried by
     * posting it.
     */
    public override fun notifyChanged() {
        if (isInBind) {
            notifyChangedAsync()
        } else {
            try {
                super.notifyChanged()
            } catch (E: IllegalStateException) {
                reportException(false, IllegalStateException("Illegal notifyChanged for pref: " + key + "; inBind: " + isInBind, E))
                notifyChangedAsync()
            }
        }
    }

    /**
     * Calls the superclass directly, so the isInBind check does not run again when the posted task
     * executes.
     */
    fun notifyChangedAsync() {
        LApplication.mainHandler.post { superNotifyChanged() }
    }

    /**
     * The result comes from the superclass change listener. After-change listeners are posted
     * whether or not the change was accepted, and isChangeFromUser is reset so it applies only to
     * the change right after onClick. A sync is requested only for an accepted change outside the
     * initial dispatch.
     */
    override fun callChangeListener(newValue: Any?): Boolean {
        val result = super.callChangeListener(newValue)
        isChangeFromUser = false
        LApplication.mainHandler.post {
            for (listener in afterPrefChangeListeners) {
                listener(this)
            }
        }
        if (result && syncWeatherAfterChange && !isDispatchingInitialChange) {
            // Weather texts depend on the changed setting, so they are fetched again.
            LApplication.mainHandler.post {
                WeatherSyncScheduler.requestOneTimeSync(
                    context,
                    Arguments(SyncType.SYNC, LocationInfo.DEFAULT, Location2.CURRENT_LOCATION),
                )
            }
        }
        return result
    }

    var isChangeFromUser = false


    /**
     * Marks only the next callChangeListener as user-initiated.
     */
    public override fun onClick() {
        isChangeFromUser = true
    }

    /**
     * The flag covers the initial value dispatch inside super, so that dispatch never requests a
     * sync. Removal is posted rather than done during attach. For example, minSdk 26 on SDK 24
     * removes the preference, while the default 0 never does.
     */
    public override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        isDispatchingInitialChange = true
        try {
            super.onAttachedToHierarchy(preferenceManager)
        } finally {
            isDispatchingInitialChange = false
        }
        // Drop this preference on devices older than minSdk
        LApplication.mainHandler.post {
            if (minSdk > Build.VERSION.SDK_INT) {
                parent?.removePreference(this)
            }
        }
    }

    /**
     * With disjunctive keys A and B, A reporting true and B false gives false, so the preference
     * stays enabled; it is disabled only when both report true. Non-disjunctive dependencies pass
     * their value through unchanged. The title shown in the summary follows the raw
     * disableDependent value, not the combined result.
     */
    @CallSuper
    override fun onDependencyChanged(dependency: Preference, disableDependent: Boolean) {
        // A disjunctive dependency disables this preference only when all such dependencies do
        var result = disableDependent
        if (dependenciesDisjunctive.containsKey(dependency.key)) {
            dependenciesDisjunctive[dependency.key] = result
            result = result && dependenciesDisjunctive.values.all { it }
        }

        disabledDependencyTitle = if (showDisabledPrefNameInSummary && disableDependent) {
            dependency.title
        } else null
        super.onDependencyChanged(dependency, result)

        updateSummaryState(isEnabled)
    }

    /**
     * Reads isEnabled after super, so the summary follows the effective state, which also depends
     * on dependencies.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateSummaryState(isEnabled)
    }

    open fun bindViewHolder(holder: PreferenceViewHolder) {}

    /**
     * Clears the provider for a moment so getSummary returns the stored text, then restores it in
     * finally.
     */
    val summaryNoProvider: CharSequence?
        get() {
            val sp = summaryProvider
            return try {
                summaryProvider = null
                summary
            } finally {
                summaryProvider = sp
            }
        }

    override fun setSummary(resId: Int) {
        summary = context.getString3(resId)
    }

    /**
     * Explicit text replaces any provider, which is kept in previousSummaryProvider for
     * setSummaryFromProvider. Text is saved as enabledSummary only while enabled, so the disabled
     * text never overwrites it.
     */
    override fun setSummary(summary: CharSequence?) {
        if (summaryProvider === null && summary == getSummary()) return
        if (summaryProvider !== null) {
            previousSummaryProvider = summaryProvider
            summaryProvider = null
        }

        if (isEnabled) enabledSummary = summary
        super.setSummary(summary)
    }

    private var previousSummaryProvider: Preference.SummaryProvider<*>? = null
    fun setSummaryFromProvider() {
        previousSummaryProvider?.let(::setSummaryProvider)
    }

    fun updateSummary() {
        notifyChanged()
    }

    /**
     * When disabled and not keeping the normal summary: the dependency title goes into the
     * upper_setting_disabled_format text if present, otherwise disabledSummary is used. When
     * enabled: a saved provider is restored, or else enabledSummary is shown again.
     */
    fun updateSummaryState(nowEnabled: Boolean) {
        summaryProvider?.let { previousSummaryProvider = it }

        if (!nowEnabled && !showNormalSummaryOnDisabled) {
            summary = disabledDependencyTitle?.takeIf { showDisabledPrefNameInSummary }
                ?.let { context.getFormattedString(R.string.upper_setting_disabled_format, it) }
                    ?: disabledSummary
        } else {
            previousSummaryProvider?.let { summaryProvider = it }
                ?: run { summary = enabledSummary }
        }
    }

    /**
     * Access some component of ViewHolder when View is binded in next notifyChanged() call.
     */
    fun accessViewHolder(action: PreferenceViewHolder.() -> Unit) {
        // Queued actions run at the end of the next bind, after censoring, and are then cleared.
        pendingViewHolderActions.add(action)
        notifyChanged()
    }

    /**
     * Final; subclasses customize through bindViewHolder. That hook runs after colors and summary
     * are applied and before censoring, so text a subclass sets is censored too. An empty summary
     * hides its view.
     */
    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        try {
            isInBind = true
            super.onBindViewHolder(holder)

            val title = holder.findViewById(android.R.id.title) as TextView
            val summary = holder.findViewById(android.R.id.summary) as TextView
            val premiumIcon = holder.findViewById(R.id.premium) as? ImageView

            premiumIcon?.visibility = if (isDisplayingPremiumIndicator) View.VISIBLE else View.GONE

            holder.isDividerAllowedBelow = true
            holder.isDividerAllowedAbove = false
            val summaryText = getSummary()
            summary.text = summaryText
            summary.visibility = if (TextUtils.isEmpty(summaryText)) View.GONE else View.VISIBLE
            summary.setTextColor(appColors.appBar)
            title.setTextColor(appColors.appBar)
            premiumIcon?.setColorFilter(appColors.appBar)

            bindViewHolder(holder)
            LocaleHelper.getLocalizedStrings(context).run {
                title.text = censorOrNull(title.text?.toString())
                summary.text = censorOrNull(summary.text?.toString())
            }

            for (act in pendingViewHolderActions) holder.act()
            pendingViewHolderActions.clear()
        } finally {
            isInBind = false
        }
    }

    /**
     * Equal colors return early. The rebind counts as an initial dispatch, so callChangeListener
     * within it requests no sync, and the previous flag value is restored afterwards.
     */
    final override fun setColors(colors: AppColors) {
        if (colors == appColors) {
            return
        }
        appColors = colors
        val wasDispatching = isDispatchingInitialChange
        isDispatchingInitialChange = true
        try {
            notifyChanged()
        } finally {
            isDispatchingInitialChange = wasDispatching
        }
    }

    init {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    private val pendingViewHolderActions = ArrayList<PreferenceViewHolder.() -> Unit>(0)

    companion object {
        // Shared by every instance, so the reflective lookup succeeds at most once per process.
        private var addDependentMethod: Method? = null
    }

    /**
     * Kept in a HashSet: adding the same instance twice has no effect, and run order is not
     * defined.
     */
    fun addAfterPrefChangedListener(listener: LPreference.() -> Unit) {
        afterPrefChangeListeners.add(listener)
    }
}
