/*
 * Builds and maintains MainActivity's side navigation drawer with the MaterialDrawer library. The
 * constructor loads and themes the icons, creates the fixed menu items with their click actions,
 * and collects them in menuItems in display order. It then builds the Drawer, pads its list for
 * the status and navigation bars, and finishes with applyColors. Later, refreshCityItems replaces
 * the location entries (identifiers 0 to 8) at the top of the list from the saved preferences.
 * updateRewardedItem retitles the premium entry and removes or reinserts the rewarded entry
 * according to the app's pro status.
 */
package pl.bralavia.funnyweather.support

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import java.util.ArrayList
import java.util.HashSet
import pl.bralavia.funnyweather.shared.R
import app.billing.Paid
import app.billing.ProStatus
import app.billing.ProStatusRewarded
import checks.Checks
import app.platform.isAndroid8OrLater
import app.platform.isAndroid11OrLater
import app.compat.ContextServices as ContextHelper
import app.ui.tint.DrawableLoader
import app.reward.RewardedAdManager
import app.theme.AppColors
import app.util4.AppUtils

/**
 * All setup happens in init. It reads android.R.id.content and activity.toolbar, so the activity's
 * content view and toolbar must exist before this is constructed.
 */
class NavigationDrawer(activity: MainActivity) {
    val activity: MainActivity = activity
    /**
     * The capacity is (16 / 0.75) + 1 = 22, which holds 16 entries under the default 0.75 load
     * factor without a rehash; init adds 14 icons. Every drawable loaded in init is kept here so
     * applyColors can retint it in place.
     */
    val tintableIcons: HashSet<Drawable> = HashSet((16 / 0.75f).toInt() + 1)
    /**
     * Mirrors the drawer's items so applyColors can recolour them. refreshCityItems removes and
     * re-adds the city entries here as well as in the drawer, so both lists stay in step.
     */
    val menuItems: ArrayList<IDrawerItem<*>> = ArrayList(16)
    val newLocationIcon: Drawable
    val cityIcon: Drawable
    val currentLocationIcon: Drawable
    val shareItem: PrimaryDrawerItem
    val rewardedAdItem: PrimaryDrawerItem
    val premiumItem: PrimaryDrawerItem
    val drawerHelper: Drawer
    val recyclerView: RecyclerView?

    init {
        val resources = activity.resources
        val theme = activity.theme
        // Each icon is loaded against the activity theme. A null result is passed to
        // Checks.failCast instead of being stored, so no field or item ever holds a null icon.
        val settingsIconRaw = DrawableLoader.load(resources, 2131231085, theme)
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
        // These three icons are kept as fields because refreshCityItems reuses them each time it
        // rebuilds the location entries.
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
        // The icon colour is read once here and given to every item at creation; applyColors later
        // sets the same colours again from whatever AppColors it receives.
        val colors = activity.themeDelegate.colors
        val col = colors.iconColor

        val topDivider: IDrawerItem<*> = DividerDrawerItem()
        // The divider gets a fixed identifier outside the 0 to 8 range that refreshCityItems
        // removes, so rebuilding the cities leaves it in place.
        topDivider.identifier = 56289520384L
        // shareItem is kept as a field, and applyColors recolours it directly by that field rather
        // than through the menuItems loop.
        shareItem = createMenuItem(R.string.share, shareIcon, col, 3600620312193911L) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            // FLAG_ACTIVITY_NEW_TASK goes on the inner send intent, and the chooser title comes
            // from the share_app_link string.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://app.example").addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            activity.startActivity(
                Intent.createChooser(
                    sharingIntent,
                    activity.getTextRes(R.string.share_app_link)
                )
            )
        }
        // No identifier is passed here, so this item cannot later be looked up or removed by id.
        val shareLinkItem = createMenuItem(R.string.share_app_link, shareLinkIcon, col) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://app.example").addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            activity.startActivity(
                Intent.createChooser(
                    sharingIntent,
                    activity.getTextRes(R.string.share_app_link)
                )
            )
        }
        val facebookItem = createMenuItem(R.string.facebook_page2, facebookIcon, col, onClick = { app.util2.AppUtils.openFacebookPage(activity) })
        val divider = DividerDrawerItem()
        // This is a bound reference to the activity's own method, so the click calls
        // openHourlyActivity on this same activity instance.
        val hourliesItem = createMenuItem(R.string.hourlies, hourliesIcon, col, onClick = activity::openHourlyActivity)
        // updateRewardedItem removes and re-inserts this item by this exact identifier. With a
        // pro status (an active reward or a purchase), the click opens the subscriptions screen,
        // which shows the reward's expiry or the plan. Without one, it takes the rewarded flow:
        // the ad is preloaded and the reward dialog shown.
        rewardedAdItem = createMenuItem(R.string.rewarded_ad_menu_item_title, rewardedIcon, col, 190958836965084L) {
            if (activity.app.proStatus != null) {
                DrawerNavigation(activity, 3).invoke()
            } else activity.handleUiEvent(null)
        }
        // The title is chosen once from hasSubscription(). updateRewardedItem later sets it from
        // proStatus instead. The identifier 3401368603 is the anchor updateRewardedItem searches
        // for when it reinserts the rewarded item.
        premiumItem = createMenuItem(
            if (activity.app.hasSubscription()) R.string.manage_pro_subs else R.string.premium_activity_title,
            premiumIcon,
            col,
            3401368603L
        ) {
            // This uses the same navigation target, 3, as the rewarded item's click when a pro
            // status exists.
            DrawerNavigation(activity, 3).invoke()
        }
        // Settings, about, ideas and phrases open their own activities through DrawerNavigation.
        val settingsItem = createMenuItem(R.string.settings, settingsIcon, col) {
            DrawerNavigation(activity, 4).invoke()
        }
        val aboutItem = createMenuItem(R.string.about_and_help, aboutIcon, col) {
            DrawerNavigation(activity, 0).invoke()
        }
        val ideasItem = createMenuItem(R.string.ideas, ideasIcon, col) {
            DrawerNavigation(activity, 1).invoke()
        }
        val phrasesItem = createMenuItem(R.string.phrases, phrasesIcon, col) {
            DrawerNavigation(activity, 2).invoke()
        }
        // Pinning a widget needs Android 8 (API 26). On earlier versions the widget item is not
        // created; on later ones it depends on whether the launcher reports pin support.
        val pinSupported = if (!isAndroid8OrLater()) {
            false
        } else {
            val widgetManager = ContextHelper.getSystemService(activity, AppWidgetManager::class.java)
                ?: Checks.missingService(activity, AppWidgetManager::class.java)
            widgetManager.isRequestPinAppWidgetSupported
        }
        val widgetItem = if (pinSupported) {
            createMenuItem(R.string.add_widget, widgetIcon, col) {
                val cn = ComponentName(activity, WidgetProvider::class.java)
                // Null extras and a null callback mean the launcher shows its own confirmation,
                // and the result is not observed here.
                activity.getSystemService(AppWidgetManager::class.java).requestPinAppWidget(cn, null, null)
            }
        } else {
            null
        }

        // The drawer is set up through the builder's public with-calls. build() moves the activity
        // content into a DrawerLayout, adds the slider with the list, creates the toolbar toggle,
        // clears FLAG_TRANSLUCENT_STATUS so the layout's status bar background shows, and selects
        // the item with the given identifier.
        // The order of additions here is the order the items appear in the drawer list.
        menuItems.add(topDivider)
        // No location entries are added here. refreshCityItems later inserts them at positions 0
        // onward, ahead of this fixed menu.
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
        // The widget item comes last and exists only when pinning was reported as supported.
        if (widgetItem != null) {
            menuItems.add(widgetItem)
        }
        // The initial selection uses the selected location's ordinal as an identifier. That is the
        // same scheme the city entries use: 0 for the current location, 1 to 7 for saved cities.
        val builder = DrawerBuilder()
            .withActivity(activity)
            .withRootView(activity.findViewById<ViewGroup>(android.R.id.content))
            .withToolbar(activity.toolbar)
            .withDrawerGravity(Gravity.START)
            .withActionBarDrawerToggle(true)
            .withStickyFooterShadow(true)
            .withItemAnimator(DefaultItemAnimator())
            .withCloseOnClick(true)
            .withDelayOnDrawerClose(50)
            .withOnDrawerListener(ActivityDrawerListener(activity))
            .withSelectedItem(MainActivity.selectedLocation.ordinal.toLong())
            .withDrawerItems(menuItems)
            .withTranslucentStatusBar(true)
        // A DrawerBuilder may be consumed only once; build() throws when it is reused.
        drawerHelper = builder.build()

        // The list's existing left and right padding are kept; only the top and bottom change.
        val list = drawerHelper.recyclerView
        recyclerView = list
        val paddingLeft = list.paddingLeft
        val statusBarTop: Int
        // On Android 11 and later, the top inset comes from the current window metrics. Earlier
        // versions read the platform dimen status_bar_height instead.
        if (isAndroid11OrLater()) {
            val windowManager = ContextHelper.getSystemService(activity, WindowManager::class.java)
                ?: Checks.missingService(activity, WindowManager::class.java)
            val windowInsets = windowManager.currentWindowMetrics.windowInsets
            statusBarTop = windowInsets.getInsets(WindowInsets.Type.statusBars()).top
        } else {
            val activityResources = activity.resources
            val identifier = activityResources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the resource does not exist, and the status bar height
            // then counts as 0.
            statusBarTop = if (identifier == 0) 0 else activityResources.getDimensionPixelSize(identifier)
        }
        // For example, if dpToPx returns 32 for 16 dp and the status bar is 48 px, the list's top
        // padding becomes 80 px.
        val drawerTopPadding = AppUtils.dpToPx(activity, 16) + statusBarTop
        val paddingRight = list.paddingRight
        val navigationBarHeight = AppUtils.getNavigationBarHeight(activity)
        // The navigation bar height is added to the bottom padding build() gave the list.
        list.setPadding(paddingLeft, drawerTopPadding, paddingRight, list.paddingBottom + navigationBarHeight)
        // This must run last. applyColors dereferences actionBarDrawerToggle with !!, which build()
        // only creates because a toolbar was passed.
        applyColors(colors)
    }

    /**
     * Items are not selectable, and an identifier is assigned only when one is passed. The click goes
     * through MenuItemClickHandler, which also receives this drawer and the activity.
     */
    fun createMenuItem(
        titleRes: Int,
        icon: Drawable,
        color: Int,
        identifier: Long? = null,
        onClick: () -> Unit
    ): PrimaryDrawerItem {
        val item = PrimaryDrawerItem()
        item.withName(activity.getTextRes(titleRes))
        item.withIcon(icon)
        item.withIconColor(color)
        val iconColorHolder = ColorHolder()
        iconColorHolder.colorInt = color
        // The selected-state icon colour is set to the same value as the normal one, so both
        // states use col.
        item.selectedIconColor = iconColorHolder
        if (identifier != null) {
            item.identifier = identifier
        }
        // The first argument to MenuItemClickHandler is true here and for the new-location entry,
        // but false for location entries. The handler also receives this drawer and the activity.
        val action = { onClick() }
        item.onDrawerItemClickListener = MenuItemClickHandler(true, this, activity) { action() }
        // Menu actions open something else; they are never shown as the selected item.
        item.isSelectable = false
        return item
    }

    /**
     * Rebuilds the location section: it clears identifiers 0 to 8 from both menuItems and the
     * drawer, adds the current location and the saved cities, and adds a new-location entry if
     * there is room. It then restores the selection and finally asks the activity to refresh the
     * weather. pendingRefresh is set before any of this.
     */
    fun refreshCityItems(locRefresh: Boolean, delFavs: Boolean) {
        activity.pendingRefresh = locRefresh
        // City items use the identifiers 0..8
        for (i in 0 until 9) {
            val id = i.toLong()
            // Each identifier is resolved to its item instance first so the same object can be
            // removed from menuItems. An id with no item yields null, and removing null leaves
            // menuItems unchanged.
            val pair = drawerHelper.adapter.getItemById(id)
            val item = if (pair != null) pair.first else null
            (menuItems as MutableCollection<IDrawerItem<*>?>).remove(item)
            drawerHelper.removeItem(id)
        }
        // The default preferences (private mode), where the saved cities are kept.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // The capacity of 8 covers the current location plus the seven city preference keys read
        // below.
        val cityItems = ArrayList<PrimaryDrawerItem>(8)
        val currentLocationItem = PrimaryDrawerItem()
        val currentLocationName = StringHolder(R.string.location_current)
        currentLocationItem.name = currentLocationName
        currentLocationItem.identifier = 0L
        cityItems.add(currentLocationItem)
        // Whatever addCityItem appends determines cityItems.size. That size sets the item
        // positions and whether the new-location entry fits.
        MainActivity.addCityItem(sharedPreferences, cityItems, "city1_llocation", 1L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city2_llocation", 2L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city3_llocation", 3L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city4_llocation", 4L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city5_llocation", 5L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city6_llocation", 6L)
        MainActivity.addCityItem(sharedPreferences, cityItems, "city7_llocation", 7L)
        val size = cityItems.size
        val colors = activity.themeDelegate.colors
        val iconColor = colors.iconColor
        for (index in 0 until size) {
            val cityItem = cityItems[index]
            // Position 0 is always the current-location entry built above; every saved city uses
            // the shared city icon.
            cityItem.withIcon(if (index == 0) currentLocationIcon else cityIcon)
            // The action receives the entry's position in cityItems, not its identifier.
            val selectCity = { SwitchLocationAction(activity, index).invoke() }
            cityItem.onDrawerItemClickListener = MenuItemClickHandler(false, this, activity) { selectCity() }
            // Unselected text uses a fixed colour resource, while selected text follows the
            // theme's AppColors.
            val textColorValue = ContextHelper.getColor(activity, 2131099805)
            val textColor = ColorHolder()
            textColor.colorInt = textColorValue
            cityItem.textColor = textColor
            val selectedTextColor = ColorHolder()
            selectedTextColor.colorInt = colors.selectedTextColor
            cityItem.selectedTextColor = selectedTextColor
            cityItem.withIconColor(iconColor)
            menuItems.add(cityItem)
            // Inserting at the loop index puts the location entries at the very top, in cityItems
            // order.
            drawerHelper.addItemAtPosition(cityItem, index)
        }
        // For example, the current location plus 7 cities gives a size of 8, so no entry is added.
        // With 3 cities the size is 4, and the new-location entry (identifier 8) goes at position
        // 4.
        if (size < 8) {
            val newLocationItem = PrimaryDrawerItem()
            newLocationItem.withIcon(newLocationIcon)
            newLocationItem.identifier = 8L
            newLocationItem.withIconColor(iconColor)
            val newLocationName = StringHolder(R.string.new_location)
            newLocationItem.name = newLocationName
            newLocationItem.isSelectable = false
            newLocationItem.onDrawerItemClickListener = MenuItemClickHandler(true, this, activity) { activity.addNewLocation() }
            menuItems.add(newLocationItem)
            drawerHelper.addItemAtPosition(newLocationItem, size)
        }
        val selectedId = MainActivity.selectedLocation.ordinal.toLong()
        // setSelection deselects everything, selects the item by identifier and, without firing
        // its click, resets the sticky footer selection.
        drawerHelper.setSelection(selectedId, false)
        // The weather refresh runs only after the drawer reflects the new set of locations and the
        // restored selection.
        activity.refreshWeather(locRefresh, delFavs)
    }

    /**
     * Retints every loaded drawable in place, so an icon shared between items changes everywhere
     * at once. It then resets the icon colours of each PrimaryDrawerItem in menuItems and of
     * shareItem, recolours the toggle arrow, slider and status bar, and rebinds the list rows. It
     * needs actionBarDrawerToggle, so it can only run after build().
     */
    fun applyColors(colors: AppColors) {
        val tint = colors.iconColor
        tintableIcons.forEach { tc -> tc.setTint(tint) }
        menuItems.forEach {
            if (it is PrimaryDrawerItem) {
                it.withIconColor(tint)
                val holder = ColorHolder()
                holder.colorInt = tint
                it.selectedIconColor = holder
            }
        }
        shareItem.withIconColor(tint)
        val shareHolder = ColorHolder()
        shareHolder.colorInt = tint
        shareItem.selectedIconColor = shareHolder

        drawerHelper.apply {
            // DrawerArrowDrawable draws with its own paint colour and ignores a tint.
            actionBarDrawerToggle!!.drawerArrowDrawable.color = colors.arrowColor
            slider.setBackgroundColor(colors.drawerBackground)
            // The window's own status bar colour is a fixed black at alpha 40 of 255; the drawer
            // layout paints its status bar background in the theme colour underneath it.
            activity.window.statusBarColor = Color.argb(40, 0, 0, 0)
            drawerLayout.setStatusBarBackgroundColor(colors.statusBarColor)
        }

        recyclerView?.run {
            adapter?.apply {
                // Every row is rebound so the new colours take effect on views that are already
                // laid out.
                for (i in 0 until itemCount) notifyItemChanged(i)
            }
        }
    }

    /**
     * Retitles the premium item from the current pro status. A paid status without an active
     * reward removes the rewarded item; otherwise the rewarded item is renamed and reinserted if
     * absent. The list is then rebound.
     */
    fun updateRewardedItem() {
        val status = activity.app.proStatus
        val titleRes = if (status != null) R.string.manage_pro_subs else R.string.premium_activity_title
        val premiumTitle = StringHolder(titleRes)
        premiumItem.name = premiumTitle
        if (status is Paid && !activity.app.isRewardedActive()) {
            drawerHelper.removeItem(190958836965084L)
        } else {
            // For a rewarded status, the title includes the expiry read from the rew_dead
            // preference; when that key is absent, 0 is formatted.
            val text = if (status is ProStatusRewarded) {
                activity.formatString(
                    R.string.rewarded_ad_menu_item_title_claimed,
                    RewardedAdManager.formatDateTime(activity.app, activity.app.prefs.getLong("rew_dead", 0L))
                )
            } else {
                activity.getTextRes(R.string.rewarded_ad_menu_item_title)
            }
            rewardedAdItem.withName(text)
            // The membership check against adapterItems prevents a second copy when the item is
            // already shown.
            if (!drawerHelper.itemAdapter.adapterItems.contains(rewardedAdItem)) {
                // Put the rewarded ad item right after the premium item, or first if it is missing
                // The rewarded item goes after the item with the premium identifier. If that item
                // is missing, the position stays -1, so the rewarded item is inserted at 0.
                val count = drawerHelper.adapter.itemCount
                var position = -1
                // For example, if the premium item sits at position 6, the loop stops there and
                // the rewarded item is inserted at 7.
                for (i in 0 until count) {
                    val item = drawerHelper.adapter.getItem(i)
                    if (item != null && item.identifier == 3401368603L) {
                        position = i
                        break
                    }
                }
                drawerHelper.addItemAtPosition(rewardedAdItem, position + 1)
            }
        }
        // A full data-set change rebinds every row, so the new titles on both the premium and
        // rewarded items appear.
        drawerHelper.recyclerView.adapter?.notifyDataSetChanged()
    }
}

