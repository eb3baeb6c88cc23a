package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import app.weather.phrases.CurrentIconCatalog
import app.weather.phrases.CustomTextPool
import app.weather.phrases.PhraseKey
import org.junit.After
import pl.bralavia.funnyweather.PhrasesHost.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.support.PhrasesActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** The phrases screen's FAB adds an own phrase step by step; the main screen can then show it. */
@RunWith(RobolectricTestRunner::class)
class PhraseEditorTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun input() = (dialog().findViewById<View>(android.R.id.content) as ViewGroup).find<EditText>()!!

    private inline fun <reified T : View> View.find(): T? = find(T::class.java)

    private fun button(which: Int) { dialog().getButton(which).performClick(); DeviceHost.run(1) }

    /** Picks item [index] of the step's list, as a tap on its radio button does; a preselected one with "next". */
    private fun choose(index: Int) {
        val list = dialog().findViewById<RecyclerView>(R.id.file_list)
        list.scrollToPosition(index)
        DeviceHost.run(1)
        val radio = list.findViewHolderForAdapterPosition(index)!!.itemView.find<RadioButton>()!!
        if (radio.isChecked) button(AlertDialog.BUTTON_POSITIVE) else radio.performClick()
        DeviceHost.run(1)
    }

    private fun PhrasesActivity.shown() = (0 until adapter.itemCount).map { adapter.phraseList[it]!! }

    @Test
    fun addsOwnPhrasesStepByStep() {
        val main = MainHost.startWithWeather()
        val windId = main.weather.currentWeather!!.windTextId
        val catalog = CurrentIconCatalog(app, null)
        val beaufort = (0..12).first { windId in catalog.getWindIds(it) }
        val phrases = PhrasesHost.open(main, SharedR.string.phrases, PhrasesActivity::class.java)
        val pool = CustomTextPool.getInstance(app)

        // the FAB opens the text step; an emptied text is refused there, an untouched one by the pool
        phrases.fab.performClick()
        DeviceHost.run(1)
        input().setText("Breezy")
        input().setText("")
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        assertEquals(app.getString(R.string.error_field_required), input().error.toString())
        dialog().dismiss()
        phrases.fab.performClick()
        DeviceHost.run(1)
        button(AlertDialog.BUTTON_POSITIVE)
        assertTrue(pool.texts!!.isEmpty() && phrases.shown().isEmpty())

        // back through the steps to the type: wind, the Beaufort number of today's wind, now, the text
        phrases.fab.performClick()
        DeviceHost.run(1)
        button(AlertDialog.BUTTON_NEUTRAL)
        button(AlertDialog.BUTTON_NEUTRAL)
        button(AlertDialog.BUTTON_NEUTRAL)
        choose(2)
        choose(beaufort)
        choose(0)
        input().setText("Hold on to your hat")
        button(AlertDialog.BUTTON_POSITIVE)
        // a second one, straight from the text step, takes the editor's first choices
        phrases.fab.performClick()
        DeviceHost.run(1)
        input().setText("Sunglasses on")
        button(AlertDialog.BUTTON_POSITIVE)

        assertTrue(DeviceHost.runUntil(10) { phrases.shown().size == 2 })
        val own = phrases.shown().associateBy { it.content }
        assertEquals(PhraseKey(ContentType.TYPE_TIME_CURRENT, ConditionParameterType.TYPE_PARAMETER_WIND, beaufort), own["Hold on to your hat"]!!.phraseInfo)
        assertEquals(PhraseKey(), own["Sunglasses on"]!!.phraseInfo)
        // in the pool the main screen's text builder picks today's wind text from
        val id = own["Hold on to your hat"]!!.phraseId
        assertTrue(id in catalog.mergeTexts(catalog.source.getWindIds(beaufort), catalog.getWindIds(beaufort)))
        assertEquals("Hold on to your hat", pool.resolveText(app, id))
        assertTrue(app.getSharedPreferences("custom_texts_pref", 0).getString("CustomTextPoolProvider", null)!!.contains("Sunglasses on"))
    }
}
