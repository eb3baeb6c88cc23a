package pl.bralavia.funnyweather.support

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.Z_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.P_2
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.K_2
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.atomic.AtomicLong
import pl.bralavia.funnyweather.shared.R
import app.billing.Paid
import app.billing.ProStatus
import app.billing.ProStatusRewarded
import checks.Checks
import click.MenuItemClickHandler
import color.ColorHolder
import app.platform.CompatKt
import content.ContextHelper
import ui.attrs.DrawerBuilder
import ui.attrs.DrawerItemClickListener
import drawer.DrawerStateListener
import ui.attrs.DrawerToggle
import drawer.DrawerViewClickListener
import draweritem.AbstractDrawerItem
import draweritem.DividerDrawerItem
import draweritem.DrawerItem
import items.ItemAdapter
import layout.DrawerLayoutParams
import listener.ActivityDrawerListener
import app.ui.tint.DrawableLoader
import app.reward.RewardedAdManager
import select.IdentifierSelector
import select.SelectExtension
import text.StringHolder
import theme.AppColors
import themeutil.ThemeColors
import app.util4.AppUtils

/**
 * Builds the navigation drawer once, when the class is constructed. It keeps every icon drawable
 * and menu item so that applyColors can retint them later without rebuilding the drawer.
 */
class NavigationDrawer(activity: MainActivity) {
    val activity: MainActivity = activity
    /**
     * The capacity is (16 / 0.75) + 1 = 22, so at the default 0.75 load factor up to 16 icons fit
     * without a rehash. The constructor adds 14.
     */
    val tintableIcons: HashSet<Drawable> = HashSet((16 / 0.75f).toInt() + 1)
    val menuItems: ArrayList<AbstractDrawerItem> = ArrayList(16)
    val newLocationIcon: Drawable
    val cityIcon: Drawable
    val currentLocationIcon: Drawable
    val shareItem: DrawerItem
    val rewardedAdItem: DrawerItem
    val premiumItem: DrawerItem
    val drawerHelper: K_2
    val recyclerView: RecyclerView?

    init {
        val resources = activity.resources
        val theme = activity.theme
        val settingsIconRaw = DrawableLoader.load(resources, 2131231085, theme)
        // A drawable that fails to load is passed to Checks.failCast rather than being carried
        // forward as null. Every icon below follows the same pattern.
        val settingsIcon = settingsIconRaw ?: Checks.failCast(Drawable::class.java, settingsIconRaw)
        tintableIcons.add(settingsIcon)
        val aboutIconRaw = DrawableLoader.load(resources, 2131230962, theme)
        val aboutIcon = aboutIconRaw ?: Checks.failCast(Drawable::class.java, aboutIconRaw)
        tintableIcons.add(aboutIcon)
        val shareIconRaw = DrawableLoader.load(resources, 2131231086, theme)
        val shareIcon = shareIconRaw ?: Checks.failCast(Drawable::class.java, shareIconRaw)
        tintableIcons.add(shareIcon)
        val shareLinkIconRaw = DrawableLoader.load(resources, 2131231084, theme)
        val shareLinkIcon = shareLinkIconRaw ?: Checks.failCast(Drawable::class.java, shareLinkIconRaw)
        tintableIcons.add(shareLinkIcon)
        val newLocationIconRaw = DrawableLoader.load(resources, 2131231074, theme)
        newLocationIcon = newLocationIconRaw ?: Checks.failCast(Drawable::class.java, newLocationIconRaw)
        tintableIcons.add(newLocationIcon)
        val cityIconRaw = DrawableLoader.load(resources, 2131230873, theme)
        cityIcon = cityIconRaw ?: Checks.failCast(Drawable::class.java, cityIconRaw)
        tintableIcons.add(cityIcon)
        val currentLocationIconRaw = DrawableLoader.load(resources, 2131230982, theme)
        currentLocationIcon = currentLocationIconRaw ?: Checks.failCast(Drawable::class.java, currentLocationIconRaw)
        tintableIcons.add(currentLocationIcon)
        val ideasIconRaw = DrawableLoader.load(resources, 2131230965, theme)
        val ideasIcon = ideasIconRaw ?: Checks.failCast(Drawable::class.java, ideasIconRaw)
        tintableIcons.add(ideasIcon)
        val phrasesIconRaw = DrawableLoader.load(resources, 2131230964, theme)
        val phrasesIcon = phrasesIconRaw ?: Checks.failCast(Drawable::class.java, phrasesIconRaw)
        tintableIcons.add(phrasesIcon)
        val premiumIconRaw = DrawableLoader.load(resources, 2131230901, theme)
        val premiumIcon = premiumIconRaw ?: Checks.failCast(Drawable::class.java, premiumIconRaw)
        tintableIcons.add(premiumIcon)
        val rewardedIconRaw = DrawableLoader.load(resources, 2131230900, theme)
        val rewardedIcon = rewardedIconRaw ?: Checks.failCast(Drawable::class.java, rewardedIconRaw)
        tintableIcons.add(rewardedIcon)
        val facebookIconRaw = DrawableLoader.load(resources, 2131230914, theme)
        val facebookIcon = facebookIconRaw ?: Checks.failCast(Drawable::class.java, facebookIconRaw)
        tintableIcons.add(facebookIcon)
        val hourliesIconRaw = DrawableLoader.load(resources, 2131230874, theme)
        val hourliesIcon = hourliesIconRaw ?: Checks.failCast(Drawable::class.java, hourliesIconRaw)
        tintableIcons.add(hourliesIcon)
        val widgetIconRaw = DrawableLoader.load(resources, 2131230925, theme)
        val widgetIcon = widgetIconRaw ?: Checks.failCast(Drawable::class.java, widgetIconRaw)
        tintableIcons.add(widgetIcon)
        // These colors are the initial tint. applyColors(colors) at the end of the constructor
        // applies them again once the whole drawer exists.
        val colors = activity.appearance.colors
        val col = colors.iconColor

        val topDivider: AbstractDrawerItem = DividerDrawerItem()
        topDivider.identifier = 56289520384L
        // shareItem is never added to menuItems. Because of that, applyColors tints it separately.
        shareItem = createMenuItem(R.string.share, shareIcon, col, 3600620312193911L) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://app.example").addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            activity.startActivity(
                Intent.createChooser(
                    sharingIntent,
                    activity.localizedString(R.string.share_app_link)
                )
            )
        }
        val shareLinkItem = createMenuItem(R.string.share_app_link, shareLinkIcon, col) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://app.example").addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            activity.startActivity(
                Intent.createChooser(
                    sharingIntent,
                    activity.localizedString(R.string.share_app_link)
                )
            )
        }
        // A bound reference to the activity method, so the item always acts on the activity passed
        // to this class.
        val facebookItem = createMenuItem(R.string.facebook_page2, facebookIcon, col, onClick = activity::fb)
        val divider = DividerDrawerItem()
        val hourliesItem = createMenuItem(R.string.hourlies, hourliesIcon, col, onClick = activity::hourlies)
        // updateRewardedItem removes and re-inserts this item by this exact identifier. With a
        // known pro status, the click opens the wait dialog while a reward is active and the other
        // dialog otherwise. With an unknown status, it enqueues a status query flagged for the
        // rewarded flow.
        rewardedAdItem = createMenuItem(R.string.rewarded_ad_menu_item_title, rewardedIcon, col, 190958836965084L) {
            if (activity.app.proStatus != null) {
                if (activity.app.isRewardedActive()) activity.openWaitDialog() else activity.openPiDialog()
            } else activity.app.enqueueQuery(ProStatus.OPEN, for_rew = true)
        }
        // updateRewardedItem searches for this identifier to place the rewarded item right after
        // it. The title chosen here comes from hasSubscription(), but updateRewardedItem later
        // rewrites it from proStatus.
        premiumItem = createMenuItem(
            if (activity.app.hasSubscription()) R.string.manage_pro_subs else R.string.premium_activity_title,
            premiumIcon,
            col,
            3401368603L
        ) {
            Intent(activity, PremiumActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(this)
            }
        }
        // Settings, about, ideas and phrases all open SetActivity, and differ only in the "ID"
        // extra naming the page to show.
        val settingsItem = createMenuItem(R.string.settings, settingsIcon, col) {
            Intent(activity, SetActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("ID", R.id.page_0)
                activity.startActivity(this)
            }
        }
        val aboutItem = createMenuItem(R.string.about_and_help, aboutIcon, col) {
            Intent(activity, SetActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("ID", R.id.page_4)
                activity.startActivity(this)
            }
        }
        val ideasItem = createMenuItem(R.string.ideas, ideasIcon, col) {
            Intent(activity, SetActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("ID", R.id.real_plan)
                activity.startActivity(this)
            }
        }
        val phrasesItem = createMenuItem(R.string.phrases, phrasesIcon, col) {
            Intent(activity, SetActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("ID", R.id.phrases)
                activity.startActivity(this)
            }
        }
        // requestPinAppWidget only exists from API 26 (O). Even there, the launcher may report
        // pinning as unsupported, and then the widget item is left out.
        val pinSupported = if (!CompatKt.isAtLeastO()) {
            false
        } else {
            val widgetManager = ContextHelper.getSystemService(activity, AppWidgetManager::class.java)
                ?: Checks.missingService(activity, AppWidgetManager::class.java)
            widgetManager.isRequestPinAppWidgetSupported
        }
        val widgetItem = if (pinSupported) {
            createMenuItem(R.string.add_widget, widgetIcon, col) {
                val cn = ComponentName(activity, Widget::class.java)
                activity.getSystemService(AppWidgetManager::class.java).requestPinAppWidget(cn, null, null)
            }
        } else {
            null
        }

        // The builder is configured through its fields, and the build steps are then run inline
        // below instead of through a single build call.
        val builder = DrawerBuilder()
        AtomicLong(-2L)
        builder.mDrawerGravity = Gravity.START
        builder.mActionBarDrawerToggleEnabled = true
        builder.mStickyFooterShadow = true
        builder.mHeaderAdapter = ItemAdapter()
        val itemAdapter = ItemAdapter()
        builder.mItemAdapter = itemAdapter
        builder.mFooterAdapter = ItemAdapter()
        val itemAnimator = P_2()
        val stickyItems = ArrayList<AbstractDrawerItem>()
        builder.mCloseOnClick = true
        builder.mDelayOnDrawerClose = 50
        builder.adapter
        builder.mRootView = activity.findViewById(android.R.id.content)
        builder.mActivity = activity
        builder.mLayoutManager = LinearLayoutManager(1)
        builder.mToolbar = activity.findToolbar()
        builder.mActionBarDrawerToggleEnabled = true
        builder.mHasToolbar = true
        builder.mOnDrawerListener = ActivityDrawerListener(activity)
        // The selection uses the city's ordinal, which matches the identifiers 0..8 that
        // refreshCityItems gives city items.
        builder.mSelectedItemIdentifier = activity.selectedCity.ordinal.toLong()
        // The order of additions here is the order the items appear in the drawer list.
        menuItems.add(topDivider)
        menuItems.add(shareLinkItem)
        menuItems.add(facebookItem)
        menuItems.add(divider)
        menuItems.add(hourliesItem)
        menuItems.add(rewardedAdItem)
        menuItems.add(premiumItem)
        menuItems.add(settingsItem)
        menuItems.add(aboutItem)
        menuItems.add(ideasItem)
        menuItems.add(phrasesItem)
        if (widgetItem != null) {
            menuItems.add(widgetItem)
        }
        itemAdapter.setItems(itemAdapter.prepareItems(menuItems), true)
        builder.mTranslucentStatusBar = true

        // A DrawerBuilder may be consumed only once. mUsed is set before any view is moved, so a
        // second pass fails before touching the layout.
        if (builder.mUsed) {
            throw RuntimeException("you must not reuse a DrawerBuilder builder")
        }
        val builderActivity = builder.mActivity
            ?: throw RuntimeException("please pass an activity first to use this call")
        builder.mUsed = true
        if (builder.mDrawerLayout == null) {
            builder.initDrawerLayout()
        }
        builderActivity.findViewById<ViewGroup>(android.R.id.content)
        val rootView = builder.mRootView ?: lateinitMissing("mRootView")
        val mainDrawerLayout = builder.mDrawerLayout ?: lateinitMissing("mDrawerLayout")
        // Move the activity content into the drawer layout
        val contentChild = rootView.getChildAt(0)
        rootView.removeView(contentChild)
        mainDrawerLayout.addView(contentChild, FrameLayout.LayoutParams(-1, -1))
        rootView.addView(mainDrawerLayout, ViewGroup.LayoutParams(-1, -1))
        // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared. The transparent color (0) lets the drawer layout's own
        // status bar background show through.
        builderActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val activityWindow = builderActivity.window
        val attributes = activityWindow.attributes
        attributes.flags = attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        activityWindow.attributes = attributes
        builderActivity.window.statusBarColor = 0
        val navigationClickListener = DrawerViewClickListener(builder, 1)
        // A toggle is only created when toggles are enabled, none exists yet, and a toolbar was
        // found.
        if (builder.mActionBarDrawerToggleEnabled && builder.mActionBarDrawerToggle == null) {
            val toolbar = builder.mToolbar
            if (toolbar != null) {
                val toggleDrawerLayout = builder.mDrawerLayout ?: lateinitMissing("mDrawerLayout")
                val toggle = DrawerToggle(builder, builderActivity, toggleDrawerLayout, toolbar)
                builder.mActionBarDrawerToggle = toggle
                val toggleLayout = toggle.a
                val startDrawer = toggleLayout.e(Gravity.START)
                val startOpen = if (startDrawer != null) DrawerLayout.n(startDrawer) else false
                // The toggle position is set to 1.0 when the start-gravity drawer reports open
                // through DrawerLayout.n, otherwise 0.0.
                if (startOpen) {
                    toggle.d(1.0f)
                } else {
                    toggle.d(0.0f)
                }
                val startDrawerAgain = toggleLayout.e(Gravity.START)
                val startOpenAgain = if (startDrawerAgain != null) DrawerLayout.n(startDrawerAgain) else false
                val descriptionRes = if (startOpenAgain) toggle.d else toggle.c
                val delegate = toggle.Ɋ
                if (!toggle.f && !delegate.e()) {
                    toggle.f = true
                }
                delegate.m(toggle.b, descriptionRes)
            }
        }
        // The toolbar's navigation click and the toggle share the same listener instance.
        builder.mToolbar?.setNavigationOnClickListener(navigationClickListener)
        val createdToggle = builder.mActionBarDrawerToggle
        // The drawer layout gets exactly one listener: the toggle if one was created, otherwise a
        // DrawerStateListener.
        if (createdToggle != null) {
            createdToggle.e = navigationClickListener
            (builder.mDrawerLayout ?: lateinitMissing("mDrawerLayout")).Ɋ(createdToggle)
        } else {
            (builder.mDrawerLayout ?: lateinitMissing("mDrawerLayout")).Ɋ(DrawerStateListener(builder))
        }

        val sliderActivity = builder.mActivity
            ?: throw RuntimeException("please pass an activity first to use this call")
        if (builder.mDrawerLayout == null) {
            builder.initDrawerLayout()
        }
        val layoutInflater = sliderActivity.layoutInflater
        val sliderParent = builder.mDrawerLayout ?: lateinitMissing("mDrawerLayout")
        val slider = layoutInflater.inflate(2131558539, sliderParent, false) as ScrimInsetsRelativeLayout
        builder.mSliderLayout = slider
        slider.setBackgroundColor(ThemeColors.resolveColor(sliderActivity, 2130969434, 2131100256))
        val sliderView = builder.mSliderLayout ?: lateinitMissing("mSliderLayout")
        val sliderParams = sliderView.layoutParams as DrawerLayoutParams?
        if (sliderParams != null) {
            sliderParams.gravity = Gravity.START
            val context = builder.drawerLayout.context
            val widthPixels = context.resources.displayMetrics.widthPixels
            val array = context.theme.obtainStyledAttributes(intArrayOf(2130968582))
            // The styled attribute array is recycled both on failure (before rethrowing) and on
            // success.
            val actionBarSize = try {
                array.getDimensionPixelSize(0, 0)
            } catch (e: Throwable) {
                array.recycle()
                throw e
            }
            array.recycle()
            // Slider width: screen width minus the action bar size, capped by the maximum width
            sliderParams.width = Math.min(
                widthPixels - (if (actionBarSize == 0)
                    context.resources.getDimensionPixelSize(2131165186) else actionBarSize),
                context.resources.getDimensionPixelSize(2131165845)
            )
            (builder.mSliderLayout ?: lateinitMissing("mSliderLayout")).layoutParams = sliderParams
        }

        val listContext: Context = builder.mActivity
            ?: throw RuntimeException("please pass an activity first to use this call")
        // A preset RecyclerView is used as is. Otherwise the inflated layout becomes the content,
        // and the list inside it is configured.
        var contentView: View? = builder.mRecyclerView
        if (contentView == null) {
            val listParent = builder.mSliderLayout ?: lateinitMissing("mSliderLayout")
            contentView = LayoutInflater.from(listContext).inflate(2131558538, listParent, false)
            val inflatedList = contentView.findViewById<RecyclerView>(2131362323)
            builder.mRecyclerView = inflatedList
            inflatedList.setItemAnimator(itemAnimator)
            (builder.mRecyclerView ?: lateinitMissing("mRecyclerView")).setFadingEdgeLength(0)
            (builder.mRecyclerView ?: lateinitMissing("mRecyclerView")).clipToPadding = false
            val listView = builder.mRecyclerView ?: lateinitMissing("mRecyclerView")
            val layoutManager = builder.mLayoutManager ?: lateinitMissing("mLayoutManager")
            listView.layoutManager = layoutManager
            val translucentStatusBar = builder.mTranslucentStatusBar
            var listTopPadding: Int
            // A null mTranslucentStatusBar is treated like true. The top padding is the system
            // status bar height, or the minimum dimension when that height resolves to 0. For
            // example, 63 px stays 63, and a missing height becomes the minimum. When the minimum
            // dimension is 0, the padding is always 0.
            if (translucentStatusBar == null || translucentStatusBar == true) {
                val identifier = listContext.resources.getIdentifier("status_bar_height", "dimen", "android")
                listTopPadding = if (identifier > 0) {
                    listContext.resources.getDimensionPixelSize(identifier)
                } else {
                    0
                }
                val minimumHeight = listContext.resources.getDimensionPixelSize(2131166141)
                if (minimumHeight != 0) {
                    if (listTopPadding == 0) {
                        listTopPadding = minimumHeight
                    }
                } else {
                    listTopPadding = 0
                }
            } else {
                listTopPadding = 0
            }
            val orientation = listContext.resources.configuration.orientation
            (builder.mRecyclerView ?: lateinitMissing("mRecyclerView")).setPadding(0, listTopPadding, 0, 0)
        }
        // A weight of 1 lets the list take all space in the slider not used by other children.
        val listParams = LinearLayout.LayoutParams(-1, -1)
        listParams.weight = 1.0f
        (builder.mSliderLayout ?: lateinitMissing("mSliderLayout")).addView(contentView, listParams)

        val footerClickListener = DrawerViewClickListener(builder, 0)
        val sliderContext = builder.sliderLayout.context
        if (stickyItems.size > 0) {
            val footer = LinearLayout(sliderContext)
            footer.layoutParams = LinearLayout.LayoutParams(-1, -2)
            footer.orientation = LinearLayout.VERTICAL
            footer.setBackgroundColor(ThemeColors.resolveColor(sliderContext, 2130969434, 2131100256))
            for (stickyItem in stickyItems) {
                val footerContext = footer.context
                val inflated = LayoutInflater.from(footerContext).inflate(stickyItem.layoutRes, footer, false)
                val holder = stickyItem.createViewHolder(inflated)
                stickyItem.bindView(holder, ArrayList())
                val itemView = holder.itemView
                itemView.tag = stickyItem
                itemView.setOnClickListener(footerClickListener)
                footer.addView(itemView)
                val horizontalPadding = itemView.context.resources.getDimensionPixelSize(2131165844)
                itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            }
            footer.setPadding(0, 0, 0, 0)
            builder.mStickyFooterView = footer
        }
        val stickyFooter = builder.mStickyFooterView
        if (stickyFooter != null) {
            // The footer is pinned to the bottom. The list and the optional shadow are both placed
            // above it by its id, so that id must be set before the rules refer to it.
            val footerParams = RelativeLayout.LayoutParams(-1, -2)
            footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
            stickyFooter.id = 2131362326
            builder.sliderLayout.addView(stickyFooter, footerParams)
            val aboveFooterParams = builder.recyclerView.layoutParams as RelativeLayout.LayoutParams
            aboveFooterParams.addRule(RelativeLayout.ABOVE, 2131362326)
            builder.recyclerView.layoutParams = aboveFooterParams
            if (builder.mStickyFooterShadow) {
                val shadow = View(sliderContext)
                shadow.setBackgroundResource(2131230990)
                builder.sliderLayout.addView(shadow, -1, sliderContext.resources.getDimensionPixelSize(2131165843))
                val shadowParams = shadow.layoutParams as RelativeLayout.LayoutParams
                shadowParams.addRule(RelativeLayout.ABOVE, 2131362326)
                shadow.layoutParams = shadowParams
            }
            // Extra bottom padding keeps the last list item clear of the footer.
            builder.recyclerView.setPadding(
                builder.recyclerView.paddingLeft,
                builder.recyclerView.paddingTop,
                builder.recyclerView.paddingRight,
                sliderContext.resources.getDimensionPixelSize(2131165842)
            )
        }

        val selectExtension = builder.mSelectExtension ?: lateinitMissing("mSelectExtension")
        // The drawer allows a single selected item.
        selectExtension.multiSelect = false
        (builder.mRecyclerView ?: lateinitMissing("mRecyclerView")).setAdapter(builder.adapter)
        // The stored identifier is turned into a list position. An identifier of 0 leaves the
        // position at 0. An identifier of -1, or one with no matching item, gives -1.
        if (builder.mCurrentSelection == 0) {
            val selectedId = builder.mSelectedItemIdentifier
            if (selectedId != 0L) {
                var position = -1
                if (selectedId != -1L) {
                    val count = builder.adapter.totalItemCount
                    for (index in 0 until count) {
                        val item = builder.adapter.getItem(index)
                        if (item != null && item.identifier == selectedId) {
                            position = index
                            break
                        }
                    }
                }
                builder.mCurrentSelection = position
            }
        }
        (builder.mSelectExtension ?: lateinitMissing("mSelectExtension")).deselect()
        SelectExtension.select(
            builder.mSelectExtension ?: lateinitMissing("mSelectExtension"),
            builder.mCurrentSelection
        )
        // Separate listeners run before and after the adapter's normal click handling.
        builder.adapter.onPreClickListener = DrawerItemClickListener(builder, 0)
        builder.adapter.onClickListener = DrawerItemClickListener(builder, 1)
        (builder.mRecyclerView ?: lateinitMissing("mRecyclerView")).g0(0)
        // Once K_2 wraps the builder, mActivity is cleared so the builder no longer holds the
        // activity. Any later builder step that needs mActivity throws "please pass an activity
        // first".
        val result = K_2(builder, 15)
        builder.mActivity = null
        (builder.mSliderLayout ?: lateinitMissing("mSliderLayout")).id = 2131362324
        val sliderHost = builder.mDrawerLayout ?: lateinitMissing("mDrawerLayout")
        val finishedSlider = builder.mSliderLayout ?: lateinitMissing("mSliderLayout")
        // Index 1 puts the slider after the content child at index 0. DrawerLayout treats its
        // first child as the main content and later children as drawers.
        sliderHost.addView(finishedSlider, 1)
        drawerHelper = result

        val list = builder.recyclerView
        recyclerView = list
        val paddingLeft = list.paddingLeft
        val statusBarTop: Int
        // From API 30 (R), the inset comes from the current window metrics. Older versions read
        // the system status_bar_height dimension, using 0 when it is absent.
        if (CompatKt.isAtLeastR()) {
            val windowManager = ContextHelper.getSystemService(activity, WindowManager::class.java)
                ?: Checks.missingService(activity, WindowManager::class.java)
            val windowInsets = windowManager.currentWindowMetrics.windowInsets
            statusBarTop = windowInsets.getInsets(WindowInsets.Type.statusBars()).top
        } else {
            val activityResources = activity.resources
            val identifier = activityResources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarTop = if (identifier == 0) 0 else activityResources.getDimensionPixelSize(identifier)
        }
        // For example, if dpToPx gives 44 px for 16dp and the status bar is 63 px, the top padding
        // is 107 px.
        val drawerTopPadding = AppUtils.dpToPx(activity, 16) + statusBarTop
        val paddingRight = list.paddingRight
        val navigationBarHeight = AppUtils.navigationBarHeight(activity)
        // The navigation bar height is added to the existing bottom padding, including any footer
        // padding set above.
        list.setPadding(paddingLeft, drawerTopPadding, paddingRight, list.paddingBottom + navigationBarHeight)
        // This must run last. applyColors dereferences mActionBarDrawerToggle with !!, which only
        // exists when a toolbar was found above.
        applyColors(colors)
    }

    /**
     * Items start disabled, and an identifier is assigned only when one is passed. The click goes
     * through MenuItemClickHandler, which also receives this drawer and the activity.
     */
    fun createMenuItem(
        titleRes: Int,
        icon: Drawable,
        color: Int,
        identifier: Long? = null,
        onClick: () -> Unit
    ): DrawerItem {
        val item = DrawerItem()
        item.setName(activity.localizedString(titleRes))
        item.setIcon(icon)
        item.setIconColor(color)
        val iconColorHolder = ColorHolder()
        iconColorHolder.colorInt = color
        item.colorHolder = iconColorHolder
        if (identifier != null) {
            item.identifier = identifier
        }
        val action = { onClick() }
        item.clickListener = MenuItemClickHandler(true, this, activity) { action() }
        item.enabled = false
        return item
    }

    /**
     * Rebuilds the city section. Identifiers 0..8 are removed from both menuItems and the drawer,
     * then the items are recreated from preferences, so calling this repeatedly does not duplicate
     * them.
     */
    fun refreshCityItems(locRefresh: Boolean, delFavs: Boolean) {
        activity.needRefresh = locRefresh
        // City items use the identifiers 0..8
        for (i in 0 until 9) {
            val id = i.toLong()
            val pair = (drawerHelper.b as DrawerBuilder).adapter.getItemById(id)
            val item = if (pair != null) pair.first as AbstractDrawerItem? else null
            (menuItems as MutableCollection<AbstractDrawerItem?>).remove(item)
            drawerHelper.v(id)
        }
        // Mode 0 is Context.MODE_PRIVATE.
        val sharedPreferences = activity.getSharedPreferences(Z_2.a(activity), 0)
        // Holds at most 8 items: the current-location item (identifier 0) plus up to seven saved
        // cities (identifiers 1..7).
        val cityItems = ArrayList<DrawerItem>(8)
        val currentLocationItem = DrawerItem()
        val currentLocationName = StringHolder(8, 0.toByte())
        currentLocationName.textRes = R.string.location_current
        currentLocationItem.nameHolder = currentLocationName
        currentLocationItem.identifier = 0L
        cityItems.add(currentLocationItem)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city1_llocation", 1L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city2_llocation", 2L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city3_llocation", 3L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city4_llocation", 4L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city5_llocation", 5L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city6_llocation", 6L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city7_llocation", 7L)
        val size = cityItems.size
        val colors = activity.appearance.colors
        val iconColor = colors.iconColor
        for (index in 0 until size) {
            val cityItem = cityItems[index]
            cityItem.setIcon(if (index == 0) currentLocationIcon else cityIcon)
            // The click passes the item's list index, not its identifier. Index 0 is always the
            // current-location item.
            val selectCity = { activity.selectCity(index) }
            cityItem.clickListener = MenuItemClickHandler(false, this, activity) { selectCity() }
            val textColorValue = ContextHelper.getColor(activity, 2131099805)
            val textColor = ColorHolder()
            textColor.colorInt = textColorValue
            cityItem.textColor = textColor
            val selectedTextColor = ColorHolder()
            selectedTextColor.colorInt = colors.selectedTextColor
            cityItem.selectedTextColor = selectedTextColor
            cityItem.setIconColor(iconColor)
            menuItems.add(cityItem)
            // Each city item is inserted at its list index, so the city section occupies the top
            // of the drawer in order.
            drawerHelper.s(index, cityItem)
        }
        // The "new location" entry (identifier 8) is offered only while fewer than 8 entries
        // exist, and it is inserted right after the last city.
        if (size < 8) {
            val newLocationItem = DrawerItem()
            newLocationItem.setIcon(newLocationIcon)
            newLocationItem.identifier = 8L
            newLocationItem.setIconColor(iconColor)
            val newLocationName = StringHolder(8, 0.toByte())
            newLocationName.textRes = R.string.new_location
            newLocationItem.nameHolder = newLocationName
            newLocationItem.enabled = false
            newLocationItem.clickListener = MenuItemClickHandler(true, this, activity) { activity.addNewLocation() }
            menuItems.add(newLocationItem)
            drawerHelper.s(size, newLocationItem)
        }
        // The previous selection was cleared by the removal, so it is restored here by identifier,
        // using the selected city's ordinal.
        val selectedId = activity.selectedCity.ordinal.toLong()
        val builder = drawerHelper.b as DrawerBuilder
        val adapter = builder.adapter
        val extension = adapter.getExtension(SelectExtension::class.java)!! as SelectExtension
        extension.deselect()
        extension.owner.findRecursive(IdentifierSelector(extension, selectedId), 0, true)
        val pair = builder.adapter.getItemById(selectedId)
        if (pair != null) {
            val position = pair.second as Int?
            builder.refreshSelection()
        }
        // Cities are reloaded only after the drawer reflects the new list.
        activity.reloadCities(locRefresh, delFavs)
    }

    fun applyColors(colors: AppColors) {
        val tint = colors.iconColor
        // The drawables in tintableIcons are the same instances the items use, city and
        // new-location icons included. Tinting them here recolors every item that shows them.
        tintableIcons.forEach { tc -> tc.setTint(tint) }
        menuItems.forEach {
            if (it is DrawerItem) {
                it.setIconColor(tint)
                val holder = ColorHolder()
                holder.colorInt = tint
                it.colorHolder = holder
            }
        }
        shareItem.setIconColor(tint)
        val shareHolder = ColorHolder()
        shareHolder.colorInt = tint
        shareItem.colorHolder = shareHolder

        drawerHelper.apply {
            (b as DrawerBuilder).mActionBarDrawerToggle!!.b.setTint(colors.arrowColor)
            (b as DrawerBuilder).sliderLayout.setBackgroundColor(colors.drawerBackground)
            // Alpha 40 of 255 (about 16%) gives a light black veil over the drawer layout's status
            // bar background color.
            activity.window.statusBarColor = Color.argb(40, 0, 0, 0)
            (b as DrawerBuilder).drawerLayout.setStatusBarBackgroundColor(colors.statusBarColor)
        }

        // Every row is rebound so the new colors show on items that are already visible.
        recyclerView?.run {
            adapter?.apply {
                for (i in 0 until itemCount) notifyItemChanged(i)
            }
        }
    }

    /**
     * Syncs the premium title and the rewarded item with the current pro status. For a paid status
     * with no active reward, the rewarded item is removed by its identifier.
     */
    fun updateRewardedItem() {
        val status = activity.app.proStatus
        val titleRes = if (status != null) R.string.manage_pro_subs else R.string.premium_activity_title
        val premiumTitle = StringHolder(8, 0.toByte())
        premiumTitle.textRes = titleRes
        premiumItem.nameHolder = premiumTitle
        if (status is Paid && !activity.app.isRewardedActive()) {
            drawerHelper.v(190958836965084L)
        } else {
            val text = if (status is ProStatusRewarded) {
                activity.localizedFormat(
                    R.string.rewarded_ad_menu_item_title_claimed,
                    RewardedAdManager.formatDateTime(activity.app, activity.app.getPrefs().getLong("rew_dead", 0L))
                )
            } else {
                activity.localizedString(R.string.rewarded_ad_menu_item_title)
            }
            rewardedAdItem.setName(text)
            if (!(drawerHelper.b as DrawerBuilder).mItemAdapter.itemList.items.contains(rewardedAdItem)) {
                // Put the rewarded ad item right after the premium item, or first if it is missing
                val builder = drawerHelper.b as DrawerBuilder
                // The rewarded item goes after the item with the premium identifier. If that item
                // is missing, the position stays -1, so the rewarded item is inserted at 0.
                val count = builder.adapter.totalItemCount
                var position = -1
                for (i in 0 until count) {
                    val item = builder.adapter.getItem(i)
                    if (item != null && item.identifier == 3401368603L) {
                        position = i
                        break
                    }
                }
                drawerHelper.s(position + 1, rewardedAdItem)
            }
        }
        (drawerHelper.b as DrawerBuilder).recyclerView.adapter?.notifyDataSetChanged()
    }
}

/**
 * This throws the same exception type Kotlin uses for an unset lateinit property, so builder
 * fields that were expected to be set fail with that familiar message.
 */
private fun lateinitMissing(name: String): Nothing =
    throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
