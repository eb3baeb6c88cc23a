/*
 * Shows premium plans in a RecyclerView beneath a collapsing toolbar that carries an HTML
 * description. The adapter reads viewModel.state and forwards purchase clicks to the view model.
 * Its row actions can open the subscriptions page or start a restore, and every action then calls
 * updateAllPendingProductsStates. That refresh also runs on swipe and once three seconds after
 * setup. It shows the spinner, queries purchases and product details only when releaseType() is 2,
 * and always redraws the list and hides the spinner afterwards. A collector of viewModel.state
 * runs for the lifetime of lifecycleScope.
 */
package pl.bralavia.funnyweather.support

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.GooglePlaySubscriptions
import app.billing.IabRestoreState
import app.billing.NANOS_IN_3_SECONDS
import app.billing.OpenSubscriptionsLambda
import app.billing.RestoreFailed
import app.billing.SubscriptionsViewModel
import app.billing.checkPurchases
import app.billing.initProductsDetailsAsync
import app.ideas.SubscriptionsAdapter
import app.theme.AppColors
import app.theme.ColorNamer
import app.util2.AppUtils as EdgeEffects
import app.util4.AppUtils.lightenColor
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.shared.R

/**
 * Displays premium plans
 */
class SubscriptionsActivity : BaseActivity() {


    /**
     * Also serves as the screen title through getScreenTitle.
     */
    val tag = "SubscriptionsActivity"
    val hasToolbar: Boolean = true

    override fun getScreenTitle(): String = tag

    val viewModel by viewModels<SubscriptionsViewModel>()

    override lateinit var toolbar: Toolbar
    /**
     * The RecyclerView, not the coordinator, is reported as the root container.
     */
    override val rootContainer: ViewGroup get() = recyclerView

    /**
     * Edge-to-edge follows hasToolbar, which is always true here.
     */
    override fun usesEdgeToEdge(): Boolean = hasToolbar

    private lateinit var coordinatorLayout: CoordinatorLayout
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    private lateinit var collapsingToolbarTv: TextView
    private lateinit var collapsingToolbarBg: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SubscriptionsAdapter

    override val coordinator: CoordinatorLayout
        get() = coordinatorLayout


    override fun initContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_subscriptions)
        this.coordinatorLayout = findViewById(R.id.content_coordinator)

        this.adapter = SubscriptionsAdapter(
            this, viewModel.state, viewModel::onPurchaseButtClick
        ) { action ->
            // The managing row's own action first: Play's subscriptions page, or a restore.
            if (action == GooglePlaySubscriptions) lifecycleScope.launch(block = OpenSubscriptionsLambda(viewModel, this))
            // The checks are independent ifs; an action matching none of the three still falls
            // through to the refresh below.
            if (action == IabRestoreState || action == RestoreFailed) lifecycleScope.launch(block = SubscriptionsLauncher(this))
            // Runs after every action, whichever branch was taken.
            updateAllPendingProductsStates()
        }

        toolbar = findViewById(R.id.base_toolbar)

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(
                this@SubscriptionsActivity, LinearLayoutManager.VERTICAL, false
            )
            adapter = this@SubscriptionsActivity.adapter
        }


        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout)
        collapsingToolbarTv = findViewById(R.id.collapsing_toolbar_tv)
        // The faq placeholder is replaced with its link string first, then the result is passed
        // through censorship.censor, then parsed as legacy-mode HTML with an enabled
        // ListTagHandler.
        collapsingToolbarTv.text = HtmlCompat.fromHtml(
            censorship.censor(
                getTextRes(R.string.premium_plan_description_bullets)
                    .replace(
                        "&weather_refresh_faq_link;", getTextRes(
                            R.string.weather_refresh_faq_link
                        )
                    )
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY, null, ListTagHandler().apply { enabled = true }
        )

        // Without a LinkMovementMethod, links in the parsed HTML would not respond to taps.
        collapsingToolbarTv.movementMethod = LinkMovementMethod.getInstance()

        collapsingToolbarBg = findViewById(R.id.collapsing_toolbar_linear)

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(
            R.id.swipe_refresh_layout
        ).apply {
            setOnRefreshListener { updateAllPendingProductsStates() }
        }

        // Timeline: the spinner turns on at 500 ms, and the automatic refresh at 3000 ms turns it
        // off in its finally block.
        lifecycleScope.launch {
            delay(500)
            swipeRefreshLayout.isRefreshing = true
        }

        // The collector stops when lifecycleScope is cancelled as the activity is destroyed.
        lifecycleScope.launch { viewModel.state.collect(SubscriptionsStateCollector(this@SubscriptionsActivity)) }

        lifecycleScope.launch {
            delay(3000)
            updateAllPendingProductsStates()
        }
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        val accent = colors.accent
        collapsingToolbarLayout.setBackgroundColor(accent)
        // The expanded title is transparent; only the collapsed title is drawn, in drawerText.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT)
        collapsingToolbarLayout.setContentScrimColor(accent)

        // The status bar scrim is the accent passed through lightenColor with factor 1.25.
        collapsingToolbarLayout.setStatusBarScrimColor(
            lightenColor(1.25f, accent)
        )

        val drawerText = colors.drawerText

        collapsingToolbarLayout.setCollapsedTitleTextColor(drawerText)
        collapsingToolbarTv.setTextColor(drawerText)
        // EdgeEffects is app.util2.AppUtils under an import alias.
        EdgeEffects.setEdgeEffectColor(recyclerView, accent)
        adapter.setColors(colors)
        swipeRefreshLayout.setColorSchemeColors(colors.recyclerText)

        // The check compares delegate.colors.recyclerText against APP_BAR_TEXT_DARK on dark themes
        // and APP_BAR_TEXT otherwise.
        val delegate = themeDelegate
        val current = delegate.current
        // The link color is overridden only when the default link color is hard to read on the
        // app bar (findIllegibility returns non-null).
        if (current.findIllegibility(
                this, delegate.colors.recyclerText,
                if (current.isDark()) ColorNamer.APP_BAR_TEXT_DARK else ColorNamer.APP_BAR_TEXT
            ) != null
        ) {
            collapsingToolbarTv.setLinkTextColor(drawerText)
        }
    }

    /**
     * Each call launches its own coroutine, so overlapping calls run concurrently, and the first
     * to finish hides the spinner.
     */
    private fun updateAllPendingProductsStates() {
        lifecycleScope.launch {
            try {
                swipeRefreshLayout.isRefreshing = true
                // For any other release type, only the finally block has an effect.
                if (app.releaseType() == 2) {
                    // Purchases are checked before product details are loaded; the details load is
                    // given the NANOS_IN_3_SECONDS timeout.
                    viewModel.checkPurchases()
                    viewModel.initProductsDetailsAsync(timeoutNano = NANOS_IN_3_SECONDS)
                }
            }
            finally {
                // The finally block runs after errors and cancellation too; notifyDataSetChanged
                // redraws every row.
                adapter.notifyDataSetChanged()
                swipeRefreshLayout.isRefreshing = false

                // After cancellation, withContext throws on entry, so gcLambda is skipped while
                // the two lines above still run. Otherwise it runs on Default, keeping the main
                // thread free.
                withContext(Dispatchers.Default) { gcLambda() }
            }

        }
    }
}
