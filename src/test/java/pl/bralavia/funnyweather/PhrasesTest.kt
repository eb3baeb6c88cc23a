package pl.bralavia.funnyweather

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.ideas.PhraseViewHolder
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import app.weather.phrases.CurrentIconCatalog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.PhrasesActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** The phrases screen opened from the drawer: filter, search, hide and unhide; a hidden phrase leaves the main screen's texts. */
@RunWith(RobolectricTestRunner::class)
class PhrasesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    /** The phrases the list shows. */
    private fun PhrasesActivity.shown() = (0 until adapter.itemCount).map { adapter.phraseList[it]!! }

    /** Picks the positions in the filter dialog's spinners, as a user does, and applies them. */
    private fun PhrasesActivity.filter(vararg picks: Pair<Int, Int>) {
        findViewById<Toolbar>(R.id.phrases_toolbar).menu.performIdentifierAction(R.id.phrases_menu_settings, 0)
        val dialog = ShadowDialog.getLatestDialog()
        for ((spinner, position) in picks) {
            dialog.findViewById<Spinner>(spinner).setSelection(position)
            DeviceHost.run(1)
        }
        dialog.findViewById<Button>(R.id.id_positive_button_phrases_filtering).performClick()
        DeviceHost.run(2)
    }

    private fun PhrasesActivity.toggle(id: Int) {
        val list = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.phrases_recycler)
        val position = shown().indexOfFirst { it.phraseId == id }
        list.scrollToPosition(position)
        DeviceHost.run(1)
        val row = list.findViewHolderForAdapterPosition(position) as PhraseViewHolder
        row.toggleIcon.performClick()
        DeviceHost.run(1)
    }

    /** The wind texts the main screen picks from for [beaufort], as its text builder merges them. */
    private fun windCandidates(beaufort: Int) = CurrentIconCatalog(app, null).let { it.mergeTexts(it.source.getWindIds(beaufort), it.getWindIds(beaufort)) }

    private fun hiddenNames() = app.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE).getStringSet("disabled_texts", null) ?: emptySet()

    @Test
    fun browsesFiltersAndHides() {
        val main = MainHost.startWithWeather()
        val windId = main.weather.currentWeather!!.windTextId
        val windText = main.weather.currentWeather!!.windFunny
        assertTrue(windText in MainHost.texts(main.currentFragment!!.requireView()))

        val phrases = PhrasesHost.open(main, SharedR.string.phrases, PhrasesActivity::class.java)
        // the default filter shows the own phrases: none yet
        assertTrue(phrases.shown().isEmpty() && phrases.emptyStateView.visibility == View.VISIBLE)
        assertEquals(listOf("You have no custom phrases yet."), MainHost.texts(phrases.emptyStateView))

        // built-in, all types: the shown wind text is among them
        phrases.filter(R.id.phrases_dialog_spinner_order to 1, R.id.phrases_dialog_spinner_sort to 2)
        val all = phrases.shown()
        val wind = all.first { it.phraseId == windId && it.phraseInfo.timeType == ContentType.TYPE_TIME_CURRENT }
        assertEquals(windText, wind.content)
        assertTrue(all.size > 100 && all.map { it.phraseInfo.parameterType }.toSet().size > 5)

        // wind, its Beaufort number, current time: only those
        phrases.filter(R.id.phrases_dialog_spinner_type to 3, R.id.phrases_dialog_spinner_parameter to wind.phraseInfo.variant,
            R.id.phrases_dialog_spinner_time to 0)
        val winds = phrases.shown()
        assertTrue(winds.size in 2 until all.size && wind.phraseId in winds.map { it.phraseId })
        assertTrue(winds.all { it.phraseInfo == wind.phraseInfo && it.phraseInfo.parameterType == ConditionParameterType.TYPE_PARAMETER_WIND && it.phraseInfo.timeType == ContentType.TYPE_TIME_CURRENT })

        // search narrows to the text, an empty query gives the list back
        val search = phrases.findViewById<Toolbar>(R.id.phrases_toolbar).menu.findItem(R.id.phrases_menu_search).actionView as SearchView
        search.setQuery(windText.uppercase(), false)
        val found = phrases.shown()
        assertTrue(found.size < winds.size && found.all { it.content!!.contains(windText, ignoreCase = true) } && windId in found.map { it.phraseId })
        search.setQuery("", false)
        assertEquals(winds.size, phrases.shown().size)

        // hide: stored in custom_texts_pref, and the main screen no longer picks it
        assertTrue(windId in windCandidates(wind.phraseInfo.variant))
        phrases.toggle(windId)
        assertTrue(DeviceHost.runUntil(10) { app.resources.getResourceEntryName(windId) in hiddenNames() })
        assertFalse(windId in windCandidates(wind.phraseInfo.variant))

        // the hidden ones: only this one; unhiding drops it from that list and from the store
        phrases.filter(R.id.phrases_dialog_spinner_sort to 1)
        assertEquals(listOf(windId), phrases.shown().map { it.phraseId })
        assertTrue(phrases.shown()[0].hidden)
        phrases.toggle(windId)
        assertTrue(phrases.shown().isEmpty())
        assertTrue(DeviceHost.runUntil(10) { hiddenNames().isEmpty() })
        assertTrue(windId in windCandidates(wind.phraseInfo.variant))
    }
}
