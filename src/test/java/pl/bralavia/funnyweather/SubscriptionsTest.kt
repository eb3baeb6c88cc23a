package pl.bralavia.funnyweather

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.GooglePlaySubscriptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.SubscriptionsActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** The subscriptions screen: without a store (its error and restore), then with a test's store answer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SubscriptionsTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    private fun buttons(v: View): List<Button> = if (v is Button && v.isShown) listOf(v)
        else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()

    private fun SubscriptionsActivity.tap(label: Int) {
        buttons(findViewById(R.id.recycler_view)).first { it.text == getString(label) }.performClick()
        DeviceHost.run(4)
    }

    /** Pull to refresh, as the user does. */
    private fun SubscriptionsActivity.refresh() {
        val layout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        DeviceHost.run(4)
    }

    @Test
    fun plansPurchaseRestoreAndManage() {
        DeviceHost.start()
        val activity = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val state = { activity.viewModel.state.value }
        // no store here: the products can't load, the list shows the billing error; a restore says the same
        DeviceHost.run(6)
        assertFalse(state().isRefreshing)
        assertTrue(state().availableProducts.isEmpty())
        val error = state().errorMessage?.message as Int
        assertTrue(MainHost.texts(list).contains(activity.getString(error)))
        activity.tap(SharedR.string.iab_restore)
        assertEquals(error, state().transientMessage?.messageRes)

        // a test's store answer: the plans are listed, a plan's button starts Play's purchase flow
        val fake = FakeBilling().install(app)
        activity.refresh()
        assertEquals(2, state().availableProducts.size)
        assertTrue(MainHost.texts(list).toString(), MainHost.texts(list).contains("29,99 zł every 6 months"))
        activity.tap(SharedR.string.purchase)
        assertEquals(1, fake.flows.size)
        // restore: the store is asked for the purchases again; none owned
        val queries = fake.purchaseQueries
        activity.tap(SharedR.string.iab_restore)
        assertTrue(fake.purchaseQueries > queries)
        // nothing restored: the restore's update asks the screen to reload its plans
        assertEquals(2, state().prepareFeedback?.kind)

        // a paid purchase (cached by the test): the last row manages it on Google Play
        FakeBilling.payByCache(app)
        activity.refresh()
        assertEquals(GooglePlaySubscriptions, state().manageAction)
        activity.tap(SharedR.string.manage_pro_subs)
        val manage = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, manage.action)
        assertTrue("${manage.data}", manage.data.toString().startsWith("https://play.google.com/store/account/subscriptions"))
    }
}
