/*
 * Shows the user's phrases in a list that can be filtered, and keeps the filter in a FilteringMode
 * of five indices that is saved and restored through the instance-state bundle. initContent builds
 * the views and restores the filter, and every onStart calls refreshPhrases. refreshPhrases turns
 * the indices into a PhraseKey, clears the adapter's list and starts one or two
 * PhrasesLoaderThread instances. setupFilterDialog fills a filter dialog's spinners from the same
 * indices. onPhraseAction either asks to delete a phrase or toggles its hidden flag, and
 * removePhrase switches between the list and the empty-state view.
 */
package pl.bralavia.funnyweather.support

import app.ideas.PhrasesAdapter
import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import android.content.res.ColorStateList
import app.compat.getParcelableCompat
import app.core.DialogQueue
import app.dialog.DialogBuilder
import app.dialog.PhraseEditorDialog
import app.dialog.PhraseImportSource
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import app.weather.phrases.PhraseKey
import app.platform.isAndroid12OrLater
import androidx.core.content.ContextCompat
import app.theme.AppColors
import app.util.PhraseIds
import app.util2.AppUtils
import util.WeatherFormat
import app.util2.DividerItemDecoration
import app.util2.MenuItems
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.shared.R as SharedR
import pl.bralavia.funnyweather.textmanagers.Phrase

class PhrasesActivity : BaseActivity() {

    var flagC = false
    /**
     * Never reassigned, so hasHourlyBehavior always returns true.
     */
    val enabled = true
    override lateinit var toolbar: Toolbar
    lateinit var recyclerView: RecyclerView
    override lateinit var coordinator: CoordinatorLayout
    lateinit var fab: FloatingActionButton
    lateinit var emptyStateView: PhrasesEmptyStateView
    lateinit var adapter: PhrasesAdapter
    /**
     * Shared state read by setupFilterDialog and refreshPhrases. All five indices start at 0,
     * which means no type filter (null key) and a single loader thread started with true.
     */
    var filteringMode = FilteringMode()

    override fun getScreenTitle(): String {
        return "PhrasesActivity"
    }

    override fun populateMenu(menu: Menu) {
        menuInflater.inflate(R.menu.menu_phrases, menu)
    }

    override fun usesEdgeToEdge(): Boolean {
        return false
    }

    override fun initContent(bundle: Bundle?) {
        setContentView(R.layout.activity_phrases)
        toolbar = findViewById(R.id.phrases_toolbar)
        recyclerView = findViewById(R.id.phrases_recycler)
        coordinator = findViewById(R.id.phrases_coordinator)
        fab = findViewById(R.id.phrases_fab)
        AppUtils.setFabBehavior(fab)
        // The FAB opens the editor for a new phrase of the user's own pool.
        fab.setOnClickListener {
            val dialog = PhraseEditorDialog(this, null, PhraseImportSource.ADD_TO_POOL, PhrasesResultListener(this, 1))
            dialog.proceed()
            // Registering the dialog with dialogQueue lets onDestroy dismiss it together with the
            // activity.
            DialogQueue.setDialogTarget(dialogQueue, dialog)
        }

        recyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        recyclerView.addItemDecoration(DividerItemDecoration(this))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        adapter = PhrasesAdapter(themeDelegate.colors)
        recyclerView.setAdapter(adapter)

        emptyStateView = findViewById(R.id.phrases_textEmpty)
        // The list starts hidden; removePhrase is where this code switches between the list and
        // emptyStateView.
        recyclerView.setVisibility(View.GONE)

        // A bundle is present only when the activity is recreated. If it holds no FilteringMode,
        // the default all-zero filter stays.
        if (bundle != null) {
            bundle.getParcelableCompat(EXTRA_FILTERING, FilteringMode::class.java)
                ?.let { filteringMode = it }
        }
    }

    override fun onMenuWrapped(menuItems: MenuItems?) {
        // With no wrapped menu, none of the settings, filter or search listeners are attached.
        menuItems ?: return
        menuItems.getItem(R.id.phrases_menu_settings).setOnMenuItemClickListener(PhrasesMenuItemClickListener(this, 0))
        menuItems.getItem(R.id.phrases_menu_filter).setOnMenuItemClickListener(PhrasesMenuItemClickListener(this, 1))
        val searchView: SearchView = menuItems.getItem(R.id.phrases_menu_search).actionView as LSearchView
        searchView.setOnQueryTextListener(PhrasesSearchListener(this))
        searchView.setOnCloseListener(PhrasesResultListener(this, 2))
    }

    override fun setupActionBar(actionBar: ActionBar) {
        actionBar.setTitle(getTextRes(SharedR.string.phrases))
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        // Dismisses whatever dialog the queue holds (from the FAB or from onPhraseAction) before
        // the activity is torn down.
        DialogQueue.dismissDialog(dialogQueue)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key that initContent reads back.
        outState.putParcelable(EXTRA_FILTERING, filteringMode)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning to the screen reloads the list with the current
        // filter.
        refreshPhrases()
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        // Picks the dark or light high-emphasis text color according to colors.isDark.
        emptyStateView.setColor(ContextCompat.getColor(this, if (colors.isDark) R.color.dtextHighEmphasis else R.color.ltextHighEmphasis))

        adapter.setColors(colors)
        AppUtils.setEdgeEffectColor(recyclerView, colors.accent)
        fab.backgroundTintList = ColorStateList.valueOf(colors.recyclerText)
        fab.drawable.setTint(colors.cardTitle)
    }

    override fun hasHourlyBehavior(): Boolean {
        return enabled
    }

    /**
     * Expects the dialog to contain the order, type, parameter, time and sort spinners. Each
     * spinner's listener is set to null before setSelection and reattached afterwards, so
     * restoring the stored position is not reported back as a user choice. The parameter and time
     * spinners depend on typeIndex, and the sort spinner depends on orderIndex.
     */
    fun setupFilterDialog(dialog: Dialog) {
        val spinnerOrder: CustomSpinner = dialog.findViewById(R.id.phrases_dialog_spinner_order)
        spinnerOrder.setOnItemSelectedListener(null)
        spinnerOrder.setSelection(filteringMode.orderIndex)
        spinnerOrder.setOnItemSelectedListener(SpinnerSelectListener(this, dialog, 0))

        val accent = themeDelegate.colors.accent
        // Edge glow applies only before Android 12, where overscroll uses glow rather than
        // stretch.
        if (!isAndroid12OrLater()) {
            spinnerOrder.edgeGlowColor = accent
        }

        val spinnerType: CustomSpinner = dialog.findViewById(R.id.phrases_dialog_spinner_type)
        val stringList = ArrayList(listOf(*resources.getStringArray(R.array.phrase_filter_types)))

        val allText = getTextRes(SharedR.string.all)
        // Putting "All" at position 0 shifts the resource entries to positions 1 to 3. Type index
        // 0 therefore means no filter, matching the null key in refreshPhrases, and the first
        // resource entry becomes index 1 (conditions).
        stringList.add(0, allText)

        val adapterType = ArrayAdapter(this, android.R.layout.simple_spinner_item, stringList.toTypedArray())
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerType.setAdapter(adapterType)

        spinnerType.setOnItemSelectedListener(null)
        spinnerType.setSelection(filteringMode.typeIndex)
        spinnerType.setOnItemSelectedListener(SpinnerSelectListener(this, dialog, 1))

        if (!isAndroid12OrLater()) {
            spinnerType.edgeGlowColor = accent
        }

        val spinnerParameter: CustomSpinner = dialog.findViewById(R.id.phrases_dialog_spinner_parameter)
        val paramArray: Array<String>
        // typeIndex chooses the parameter list: 0 gives an empty, disabled spinner, 1 conditions,
        // 2 temperatures and 3 wind range labels. Any other value throws.
        when (filteringMode.typeIndex) {
            0 -> {
                paramArray = this.resources.getStringArray(R.array.empty)
                spinnerParameter.setEnabled(false)
            }
            1 -> {
                paramArray = this.resources.getStringArray(R.array.phrase_filter_conditions)
                spinnerParameter.setEnabled(true)
            }
            2 -> {
                paramArray = this.resources.getStringArray(R.array.phrase_filter_temps)
                spinnerParameter.setEnabled(true)
            }
            3 -> {
                paramArray = WeatherFormat.windRangeLabels(this)
                spinnerParameter.setEnabled(true)
            }
            else -> throw UnreachableStatementError(filteringMode.typeIndex)
        }
        val adapterParameter = ArrayAdapter(this, android.R.layout.simple_spinner_item, paramArray)
        adapterParameter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerParameter.setAdapter(adapterParameter)

        spinnerParameter.setOnItemSelectedListener(null)
        spinnerParameter.setSelection(filteringMode.valueIndex)
        spinnerParameter.setOnItemSelectedListener(PhrasesSpinnerItemSelectedListener(this, 0))

        if (!isAndroid12OrLater()) {
            spinnerParameter.edgeGlowColor = accent
        }

        val spinnerTime: CustomSpinner = dialog.findViewById(R.id.phrases_dialog_spinner_time)
        // With no type filter, the time spinner gets an empty list and is disabled. No listener is
        // attached, and timeIndex is not applied to it.
        if (filteringMode.typeIndex == 0) {
            val adapterTime = ArrayAdapter(this, android.R.layout.simple_spinner_item, this.resources.getStringArray(R.array.empty))
            adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerTime.setAdapter(adapterTime)
            spinnerTime.setEnabled(false)
        } else {
            val adapterTime = ArrayAdapter(this, android.R.layout.simple_spinner_item, this.resources.getStringArray(R.array.phrase_filter_time))
            adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerTime.setAdapter(adapterTime)

            spinnerTime.setOnItemSelectedListener(null)
            spinnerTime.setSelection(filteringMode.timeIndex)
            spinnerTime.setOnItemSelectedListener(PhrasesSpinnerItemSelectedListener(this, 1))

            spinnerTime.setEnabled(true)
        }
        if (!isAndroid12OrLater() && spinnerTime != null) {
            spinnerTime.edgeGlowColor = accent
        }

        val spinnerSorting: CustomSpinner = dialog.findViewById(R.id.phrases_dialog_spinner_sort)
        // With orderIndex 0 the sort spinner gets an empty list and sortIndex is not applied. The
        // listener is still attached below in both cases.
        if (filteringMode.orderIndex == 0) {
            val adapterSorting = ArrayAdapter(this, android.R.layout.simple_spinner_item, this.resources.getStringArray(R.array.empty))
            adapterSorting.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerSorting.setAdapter(adapterSorting)
        } else {
            val adapterSorting = ArrayAdapter(this, android.R.layout.simple_spinner_item, this.resources.getStringArray(R.array.phrase_sorting_orders))
            adapterSorting.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerSorting.setAdapter(adapterSorting)

            spinnerSorting.setOnItemSelectedListener(null)
            spinnerSorting.setSelection(filteringMode.sortIndex)
        }
        spinnerSorting.setEnabled(filteringMode.orderIndex != 0)
        spinnerSorting.setOnItemSelectedListener(PhrasesSpinnerItemSelectedListener(this, 2))

        if (!isAndroid12OrLater()) {
            spinnerSorting.edgeGlowColor = accent
        }
    }

    /**
     * Builds the filter key from filteringMode and reloads the list. typeIndex 0 leaves the key
     * null, meaning unfiltered. Otherwise timeIndex 0 to 3 selects current, today, tomorrow or
     * future, and any other time index throws.
     */
    fun refreshPhrases() {
        var phraseKey: PhraseKey? = null
        if (filteringMode.typeIndex != 0) {
            phraseKey = PhraseKey()
            when (filteringMode.timeIndex) {
                0 -> phraseKey.timeType = ContentType.TYPE_TIME_CURRENT
                1 -> phraseKey.timeType = ContentType.TYPE_TIME_TODAY
                2 -> phraseKey.timeType = ContentType.TYPE_TIME_TOMORROW
                3 -> phraseKey.timeType = ContentType.TYPE_TIME_FUTURE
                else -> throw UnreachableStatementError(filteringMode.timeIndex)
            }
            when (filteringMode.typeIndex) {
                // Maps the 23 condition positions (0 to 22) to a parameter type plus variant; for
                // example, valueIndex 12 gives RAINY variant 2. This table must stay in the same
                // order as R.array.phrase_filter_conditions shown in the parameter spinner.
                1 -> when (filteringMode.valueIndex) {
                    0 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SUNNY
                        phraseKey.variant = 0
                    }
                    1 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SUNNY
                        phraseKey.variant = 1
                    }
                    2 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY
                        phraseKey.variant = 0
                    }
                    3 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY
                        phraseKey.variant = 1
                    }
                    4 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST
                        phraseKey.variant = 0
                    }
                    5 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_MOONY
                        phraseKey.variant = 0
                    }
                    6 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_MOONY
                        phraseKey.variant = 1
                    }
                    7 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT
                        phraseKey.variant = 0
                    }
                    8 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT
                        phraseKey.variant = 1
                    }
                    9 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST_NIGHT
                        phraseKey.variant = 0
                    }
                    10 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                        phraseKey.variant = 0
                    }
                    11 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                        phraseKey.variant = 1
                    }
                    12 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                        phraseKey.variant = 2
                    }
                    13 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                        phraseKey.variant = 3
                    }
                    14 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_WINDY
                        phraseKey.variant = 0
                    }
                    15 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_FOGGY
                        phraseKey.variant = 0
                    }
                    16 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SNOWY
                        phraseKey.variant = 0
                    }
                    17 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SNOWY
                        phraseKey.variant = 1
                    }
                    18 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SNOWY
                        phraseKey.variant = 2
                    }
                    19 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SLEET
                        phraseKey.variant = 0
                    }
                    20 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_THUNDER
                        phraseKey.variant = 0
                    }
                    21 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_THUNDER
                        phraseKey.variant = 1
                    }
                    22 -> {
                        phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_THUNDER
                        phraseKey.variant = 2
                    }
                    else -> throw UnreachableStatementError(filteringMode.valueIndex)
                }
                // For temperature and wind, the spinner position is used directly as the variant;
                // for example, valueIndex 2 gives variant 2.
                2 -> {
                    phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_TEMP
                    phraseKey.variant = filteringMode.valueIndex
                }
                3 -> {
                    phraseKey.parameterType = ConditionParameterType.TYPE_PARAMETER_WIND
                    phraseKey.variant = filteringMode.valueIndex
                }
                else -> throw UnreachableStatementError(filteringMode.typeIndex)
            }
        }

        // Drops the entries of the previous filter before the loaders start.
        adapter.phraseList.clear()

        // orderIndex 0 starts one loader with true and 1 starts one with false. Any other value
        // starts both, the false one first, with the same key and sortIndex. This code does not
        // order when the two finish.
        when (filteringMode.orderIndex) {
            0 -> PhrasesLoaderThread(phraseKey, this@PhrasesActivity, true, filteringMode.sortIndex).start()
            1 -> PhrasesLoaderThread(phraseKey, this@PhrasesActivity, false, filteringMode.sortIndex).start()
            else -> {
                PhrasesLoaderThread(phraseKey, this@PhrasesActivity, false, filteringMode.sortIndex).start()
                PhrasesLoaderThread(phraseKey, this@PhrasesActivity, true, filteringMode.sortIndex).start()
            }
        }
    }

    /**
     * Removes the first entry equal to item, if present. If the list is then empty, the
     * empty-state view shows the unfiltered "empty" message (setMode(false)) even when a filter is
     * active.
     */
    fun removePhrase(item: Phrase) {
        val index = adapter.phraseList.indexOf(item)
        if (index != -1) {
            adapter.phraseList.removeItemAt(index)
        }
        if (adapter.phraseList.size() == 0) {
            emptyStateView.setMode(false)
            emptyStateView.setVisibility(View.VISIBLE)
            recyclerView.setVisibility(View.GONE)
        } else {
            emptyStateView.setVisibility(View.GONE)
            recyclerView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The snackbar's action runs the given function.
     */
    fun showSnackbarWithAction(string: String, button: String?, function: (() -> Unit)?) {
        // A null function leaves the action button with nothing to run.
        showSnackbar(16000, string).apply {
            setAction(button, true) { function?.invoke() }
            show()
        }
    }


    /**
     * Negative ids get a delete confirmation, handled by PhraseDeleteListener, and return without
     * being toggled. Other phrases have their hidden flag flipped in place before the background
     * task is queued. For example, with hidden = true and sortIndex 1, the flag becomes false, the
     * unhide task runs and the row is removed from the list.
     */
    fun onPhraseAction(phrase: Phrase) {
        if (PhraseIds.isNegative(phrase.phraseId)) {
            DialogBuilder(this).apply {
                title(SharedR.string.delete_phrase_question)
                // The phrase content is inserted into the localized confirmation text.
                val msg = String.format(getTextRes(SharedR.string.cust_phrase_will_be_deleted), phrase.content)
                message = msg
                positiveTextRes(SharedR.string.delete_phrase)
                positiveCallback = PhraseDeleteListener(phrase, this@PhrasesActivity)
                negativeTextRes(SharedR.string.cancel)
                show().also {
                    // Queued so that onDestroy can dismiss the confirmation.
                    DialogQueue.setDialogFromFragment(dialogQueue, this)
                }
            }
            return
        }
        val hidden = phrase.hidden
        phrase.hidden = !hidden
        if (hidden) {
            LocaleHelper.runUrgent("PhrasesActivity_phrase_unhider", PhraseTask(this@PhrasesActivity, phrase, 1))
            if (filteringMode.sortIndex == 1) {
                removePhrase(phrase)
            }
        } else {
            LocaleHelper.runUrgent("PhrasesActivity_phrase_hidder", PhraseTask(phrase, this@PhrasesActivity, 2))
        }
    }

    /**
     * The filter state that is parcelled across recreation. writeToParcel writes orderIndex,
     * typeIndex, valueIndex, timeIndex and sortIndex in that order, and FilteringModeCreator must
     * read them back in the same order.
     */
    class FilteringMode : Parcelable {
        var orderIndex = 0
        var typeIndex = 0
        var valueIndex = 0
        var timeIndex = 0
        var sortIndex = 0

        override fun describeContents(): Int {
            // The parcel holds only ints, so there are no special contents to report.
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(this.orderIndex)
            dest.writeInt(this.typeIndex)
            dest.writeInt(this.valueIndex)
            dest.writeInt(this.timeIndex)
            dest.writeInt(this.sortIndex)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FilteringMode> = FilteringModeCreator()
        }
    }

    companion object {
        /**
         * Bundle key for the FilteringMode in the saved instance state.
         */
        private const val EXTRA_FILTERING = "com.example.funnyweather.extra.filtering"
    }
}
