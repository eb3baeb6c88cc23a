/*
 * Drives the ideas screen with two accounts. Anonymous, a new idea leads to registration. Signed
 * in, each account turns a custom phrase into an idea through the phrases screen, which opens a
 * second ideas screen with its editor. The original ideas screen then lists both ideas and is
 * sorted, filtered, voted on twice and undone, and the test checks that a vote imports the phrase
 * only once and that undo removes it. Finally the ideas and phrases screens are opened from each
 * other, both from a normal start and as peers.
 */
package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.ideas.IdeaViewHolder
import app.ideas.PhraseViewHolder
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import app.weather.phrases.PhraseKey
import pl.bralavia.funnyweather.textmanagers.Phrase
import app.weather.phrases.CustomTextPool
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import org.junit.After
import pl.bralavia.funnyweather.PhrasesHost.find
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.snackbar.SnackbarContentLayout
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.PhrasesActivity
import pl.bralavia.funnyweather.support.RegistrationActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** Community ideas from the drawer: submit, list, sort and filter, vote (once) with import and undo; phrases and ideas reach each other. */
@RunWith(RobolectricTestRunner::class)
class IdeasTest {
    /**
     * Read anew on each access, so it always returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val auth get() = FirebaseAuth.getInstance()

    @After
    fun stop() = MainHost.stop()

    /** An account as the sign-in screen leaves it: registered, verified, named; then signed in. */
    private fun signIn(email: String, name: String) {
        auth.signOut()
        // isSuccessful is read at once, so this relies on the task having finished; an account
        // made by an earlier call just signs in again.
        if (auth.signInWithEmailAndPassword(email, "secret1").isSuccessful) return
        val user = auth.createUserWithEmailAndPassword(email, "secret1").result.user!!
        // The display name set here is what the test waits for in ideas.user and later finds in
        // the rows' subtitles.
        user.sendEmailVerification()
        user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build())
    }

    /**
     * Covers only the rows laid out as children, not every item in the adapter, so ideas scrolled
     * off screen are missed.
     */
    private fun IdeasActivity.rows(): List<IdeaViewHolder> {
        val list = findViewById<RecyclerView>(R.id.recyclerview)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as IdeaViewHolder }
    }

    private fun IdeasActivity.titles() = rows().map { it.titleText.text.toString() }

    /**
     * The own phrase's "to ideas" icon on the phrases screen opens the ideas screen with it; the signed-in user
     * words it as [text] in the editor that opens there and submits it.
     */
    private fun PhrasesActivity.submit(text: String) {
        // Position 0 must hold a row, which the test makes sure of by adding one phrase and
        // waiting for it.
        val list = findViewById<RecyclerView>(R.id.phrases_recycler)
        DeviceHost.run(1)
        (list.findViewHolderForAdapterPosition(0) as PhraseViewHolder).deleteIcon.performClick()
        // The icon starts the ideas screen for a result, so its intent is taken from the
        // started-for-result queue.
        val intent = shadowOf(this).nextStartedActivityForResult.intent
        val sharing = Robolectric.buildActivity(IdeasActivity::class.java, intent).setup().get()
        assertTrue(DeviceHost.runUntil(10) { ShadowDialog.getShownDialogs().any { it.isShowing && it.window!!.decorView.find(EditText::class.java) != null } })
        // Takes the newest dialog that is showing and holds an EditText, the editor this
        // submission opened.
        val editor = ShadowDialog.getShownDialogs().last { it.isShowing && it.window!!.decorView.find(EditText::class.java) != null } as AlertDialog
        editor.window!!.decorView.find(EditText::class.java)!!.setText(text)
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        DeviceHost.run(2)
        // Closes the ideas screen made for this submission, so only the one opened from the drawer
        // stays under test.
        sharing.finish()
    }

    companion object {
        /**
         * The text of the custom phrase that is stored before both submissions.
         */
        const val OWN = "Rain again"
    }

    @Test
    fun submitsListsVotesAndImports() {
        val main = MainHost.startWithWeather()
        val ideas = PhrasesHost.open(main, SharedR.string.ideas, IdeasActivity::class.java)
        // The screen's user loads asynchronously; the anonymous checks below need it.
        assertTrue(DeviceHost.runUntil(10) { ideas.user != null })

        // signed out (anonymous): a new idea sends the user to registration
        assertTrue(ideas.currentUser!!.isAnonymous)
        ideas.fab.performClick()
        DeviceHost.run(1)
        // With an anonymous user the new-idea button starts registration instead of an editor.
        assertEquals(RegistrationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // two users word their own phrase as an idea each
        CustomTextPool.getInstance(app).putCustomText(Phrase(OWN, PhraseKey(ContentType.TYPE_TIME_CURRENT, ConditionParameterType.TYPE_PARAMETER_COND_RAINY, 0), -1), false)
        val phrases = Robolectric.buildActivity(PhrasesActivity::class.java).setup().get()
        // The phrases screen must list the stored phrase before submit clicks its first row.
        assertTrue(DeviceHost.runUntil(10) { phrases.adapter.itemCount == 1 })
        signIn("ola@example.org", "Ola")
        // Each submission waits until the screen reports the newly signed-in user, so the idea is
        // credited to that account.
        assertTrue(DeviceHost.runUntil(10) { ideas.user?.name == "Ola" })
        phrases.submit("Drizzle: the sky can't decide")
        signIn("piotr@example.org", "Piotr")
        assertTrue(DeviceHost.runUntil(10) { ideas.user?.name == "Piotr" })
        phrases.submit("Fog so thick you can lean on it")
        // Ideas submitted from the other screens reach this one, which lists both.
        assertTrue(DeviceHost.runUntil(10) { ideas.adapter.itemCount == 2 })
        DeviceHost.run(1)
        // The subtitles name the two authors, one for each idea.
        assertEquals(setOf("Ola", "Piotr"), ideas.rows().map { it.subtitleText.text.toString() }.toSet())

        // the own ones only, then all again
        ideas.sortSpinner.setSelection(1)
        // With the second account signed in, sort entry 1 leaves only that account's idea.
        assertTrue(DeviceHost.runUntil(10) { ideas.titles() == listOf("Fog so thick you can lean on it") })
        ideas.sortSpinner.setSelection(0)
        assertTrue(DeviceHost.runUntil(10) { ideas.adapter.itemCount == 2 })

        // Piotr votes for Ola's idea: it is imported into his phrases and counted once
        val pool = CustomTextPool.getInstance(app)
        // The thumbnail icon casts the vote; it imports the idea's text into this user's phrases.
        ideas.rows().first { it.titleText.text == "Drizzle: the sky can't decide" }.thumbnailIcon.performClick()
        assertTrue(DeviceHost.runUntil(10) { pool.texts!!.containsValue("Drizzle: the sky can't decide") })
        assertTrue(DeviceHost.runUntil(10) { ideas.ratedIdeaUids.size == 1 })
        // A second vote on the same idea leaves the rated set at one.
        ideas.rows().first { it.titleText.text == "Drizzle: the sky can't decide" }.thumbnailIcon.performClick()
        DeviceHost.run(2)
        assertEquals(1, ideas.ratedIdeaUids.size)
        // most popular first
        ideas.filterSpinner.setSelection(0)
        DeviceHost.run(2)
        // Filter entry 0 puts the voted idea first.
        assertEquals("Drizzle: the sky can't decide", ideas.titles().first())
        ideas.filterSpinner.setSelection(2)
        // Filter entry 2 puts the other idea first.
        assertTrue(DeviceHost.runUntil(5) { ideas.titles().first() == "Fog so thick you can lean on it" })

        // the snackbar's undo takes the import back
        (ideas.snackbar!!.view.getChildAt(0) as SnackbarContentLayout).getActionView().performClick()
        // Undo removes the imported text from the phrase pool again.
        assertTrue(DeviceHost.runUntil(10) { !pool.texts!!.containsValue("Drizzle: the sky can't decide") })

        // the ideas screen and the phrases screen open each other, and go back when opened from the other
        ideas.findViewById<Toolbar>(R.id.ideas_toolbar).menu.performIdentifierAction(R.id.settings_save_phrase, 0)
        val peer = shadowOf(app).nextStartedActivity
        // The peer extra tells the phrases screen it was opened from the ideas screen.
        assertTrue(peer.getBooleanExtra("pl.bralavia.funnyweather.extra.started_from_peer", false))
        val peerPhrases = MainHost.opens(peer, PhrasesActivity::class.java)
        peerPhrases.findViewById<Toolbar>(R.id.phrases_toolbar).menu.performIdentifierAction(R.id.phrases_menu_filter, 0)
        // A phrases screen opened as a peer finishes on its ideas item instead of opening another
        // ideas screen.
        assertTrue(peerPhrases.isFinishing)
        val fromPhrases = Robolectric.buildActivity(PhrasesActivity::class.java).setup().get()
        fromPhrases.findViewById<Toolbar>(R.id.phrases_toolbar).menu.performIdentifierAction(R.id.phrases_menu_filter, 0)
        // A phrases screen started normally opens a new ideas screen, which is built from the
        // intent it started.
        val back = Robolectric.buildActivity(IdeasActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        back.findViewById<Toolbar>(R.id.ideas_toolbar).menu.performIdentifierAction(R.id.settings_save_phrase, 0)
        // That ideas screen, opened from phrases, finishes on its phrases item in the same way.
        assertTrue(back.isFinishing)
    }
}
