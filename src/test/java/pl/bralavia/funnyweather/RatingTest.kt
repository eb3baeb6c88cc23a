package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.consent.PromptTracker
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.google.android.play.core.review.testing.FakeReviewManager
import app.consent.PromptType
import app.init.ProcrastinatorStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.bralavia.funnyweather.snackbar.SnackbarContentLayout
import pl.bralavia.funnyweather.support.ColorsSettingsActivity
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.RatingView
import java.text.SimpleDateFormat
import java.util.Locale
import pl.bralavia.funnyweather.shared.R as SharedR

/** The rate request: due a week after the first run, spent once shown; a high rating leads to the store, a low one asks why. */
@RunWith(RobolectricTestRunner::class)
class RatingTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { DeviceHost.run(4) }

    private fun View.tree(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

    /** A later launch of the app, [days] after its first run: a new process reads its pacing anew. */
    private fun launchAfter(days: Int): MainActivity {
        val firstRun = System.currentTimeMillis() - days * 86_400_000L - 3_600_000L
        app.prefs.edit().putString("first_run_date", SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ROOT).format(firstRun)).commit()
        PromptTracker.instance = null
        return start().also { DeviceHost.runUntil(20) { it.bannerHost?.isShown == true } }
    }

    /** The "may I know why" answer [which], as the user picks it. */
    private fun answer(rating: RatingView, which: Int) {
        rating.findViewById<View>(SharedR.id.rate_buttons0).performClick()
        DeviceHost.run(1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(MainHost.texts(dialog.window!!.decorView).contains(app.getString(SharedR.string.may_i_know_why)))
        val list = dialog.window!!.decorView.all<RecyclerView>().first()
        val radio = list.findViewHolderForAdapterPosition(which)!!.itemView.all<RadioButton>().first()
        if (radio.isChecked) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() else radio.performClick()
        DeviceHost.run(1)
    }

    @Test
    fun rateRequestWhenDueAndItsAnswers() {
        DeviceHost.start()
        DeviceHost.grantLocation()
        // a user who accepted the terms and saw the notice, the changelog and the discovery prompts
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true)
            .putBoolean("legal_disclosure_displayed", true).putInt("last_version_code", AppVersion.BUILD_CODE)
            .putBoolean("drawer_discovered", true).putBoolean("hourly_discovered", true).putBoolean("cards_discovered", true).commit()
        // the first run paces the request for the seventh day
        start()
        assertTrue(DeviceHost.runUntil(20) { ProcrastinatorStore.loadUpdateInfo().getCount(PromptType.RATING_PROMPT) != null })
        assertEquals(7, ProcrastinatorStore.loadUpdateInfo().getCount(PromptType.RATING_PROMPT))
        // on the seventh day it shows in a snackbar, and is spent
        val activity = launchAfter(7)
        val rating = activity.bannerHost!!
        assertTrue(rating.isShown)
        assertNull(ProcrastinatorStore.loadUpdateInfo().getCount(PromptType.RATING_PROMPT))

        // a high rating: no Play Store here, so no in-app review; the snackbar's "Sure" opens the store page
        rating.findViewById<View>(SharedR.id.rate_buttons2).performClick()
        DeviceHost.run(1)
        val ask = activity.coordinator.all<SnackbarContentLayout>().last { it.isShown }
        assertTrue(MainHost.texts(ask).contains(app.getString(SharedR.string.do_you_want_to_rate)))
        ShadowToast.reset()
        ask.getActionView().performClick()
        DeviceHost.run(1)
        assertTrue(ShadowToast.showedToast(app.getString(SharedR.string.promo_rate_no_swears)))
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/details?id="))
        // with Play's review info (here the library's fake answer, handed in as Play would) it starts the in-app review flow
        rating.reviewInfo = FakeReviewManager(app).requestReviewFlow().result
        rating.findViewById<View>(SharedR.id.rate_buttons2).performClick()
        assertEquals(PlayCoreDialogWrapperActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // a low rating asks why: colours, phrases (ideas), bugs (contact the developer), undecided
        answer(rating, 0)
        assertTrue(shadowOf(activity).nextStartedActivity.let {
            it.component!!.className == ColorsSettingsActivity::class.java.name && it.getBooleanExtra("NOT_LIKE_COLORS", false) })
        answer(rating, 1)
        assertTrue(shadowOf(activity).nextStartedActivity.let {
            it.component!!.className == IdeasActivity::class.java.name && it.getBooleanExtra("not_like_phrases", false) })
        answer(rating, 2)
        val contact = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(MainHost.texts(contact.window!!.decorView).contains(app.getString(SharedR.string.contact_option_confirmation)))
        // declined, the rating view's feedback state answers that it won't ask again
        ShadowToast.reset()
        contact.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        DeviceHost.run(1)
        assertTrue(ShadowToast.showedToast(app.getString(SharedR.string.dont_bother_me)))
        // (the same toast again only after the first one's time)
        DeviceHost.run(2)
        ShadowToast.reset()
        answer(rating, 3)
        assertTrue(ShadowToast.showedToast(app.getString(SharedR.string.dont_bother_me)))

        // the next start does not ask again: the next request is paced a week on
        val next = start()
        DeviceHost.runUntil(25) { !next.uiMessageScheduled }
        assertNull(next.bannerHost)
        assertEquals(14, ProcrastinatorStore.loadUpdateInfo().getCount(PromptType.RATING_PROMPT))
    }
}
