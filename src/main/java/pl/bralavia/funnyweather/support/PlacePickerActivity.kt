/*
 * Lets the user pick a place on a map or through a search field, then stores it in the location
 * slot named by the launching intent. initContent seeds selectedPlace from saved state or the last
 * known location, requests the map and wires the confirm button. onMapReady then shows that place,
 * and marker drags replace it before going back through displayPlaceOnMap and moveCameraTo.
 * selectedPlace is the point the confirm button reads, while selectedCoords is what survives
 * recreation. Confirming shows a wait dialog and hands the point to a background task, and
 * finishWithLocation later saves it, sets RESULT_OK and finishes.
 */
package pl.bralavia.funnyweather.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import app.compat.getParcelableCompat
import app.dialog.WaitDialog
import app.location.LLocationService
import logging.LogLevel
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BannerAdActivity
import pl.bralavia.funnyweather.BillingFlags
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.Tag
import pl.bralavia.funnyweather.TaskPriority
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.llocation.MutableNamedGeoCoords
import pl.bralavia.funnyweather.shared.R
import app.jobs.TimeZones
import reporting.ErrorReporter
import search.CompletionHolder
import app.ideas.PlacePickerAdapter
import app.theme.AppColors
import app.util2.MenuItems
import app.util2.ToastLength
import app.util4.BackgroundExecutor
import app.util4.CharBuffer
import app.text.decode
import app.util4.AppUtils
import app.util2.AppUtils as UiAppUtils
import java.util.Objects
import kotlin.math.max
import kotlin.math.min

class PlacePickerActivity : BannerAdActivity(),
    OnMapReadyCallback,
    GoogleMap.OnMarkerDragListener,
    GoogleMap.InfoWindowAdapter,
    Tag {

    override fun getScreenTitle() = "PlacePickerActivity"

    /**
     * Created lazily by createSessionToken, only while null and the billing-session flag is on,
     * then reused.
     */
    var sessionToken: AutocompleteSessionToken? = null
    var googleMap: GoogleMap? = null
    @JvmField var selectedPlace: Place? = null
    var placesClient: PlacesClient? = null
    @JvmField var searchView: LSearchView? = null
    @JvmField var searchMenuItem: MenuItem? = null
    @JvmField var suggestionsAdapter: PlacePickerAdapter? = null
    var confirmButton: Button? = null
    @JvmField var marker: Marker? = null
    var toolbarView: Toolbar? = null
    var cancellationSource: CancellationTokenSource? = null
    /** The latest text typed into the search field. */
    var typedQuery: String? = null
    /**
     * When true, the next onMarkerDragEnd clears it and hides the info window instead of retitling
     * the marker and recentring.
     */
    @JvmField var ignoreNextMarkerClick = false
    @JvmField var placesDisabled = false
    /**
     * Starts at 2 and becomes 1 after a marker drag; it is sent with the analytics events from
     * createSessionToken and finishWithLocation.
     */
    @JvmField var mode: Int = 2
    @JvmField var progressDialog: WaitDialog? = null
    var locationSlot: Location2? = null
    var startedFromIntro = false
    val mapDecorator = MapDecorator(MapStyleLoader(this))
    /**
     * Mirrors the name and position of the shown place; written under "saved_state" on save and
     * read back by initContent only when neither coordinate is NaN.
     */
    var selectedCoords: MutableNamedGeoCoords = MutableNamedGeoCoords()
    /**
     * Its executor is shut down in onDestroy, so no work can be queued on it after that.
     */
    val scope = BackgroundExecutor()

    override val toolbar: Toolbar?
        get() = toolbarView

    /**
     * Callers must have googleMap set whenever selectedPlace is non-null. With no selected place
     * the position is ignored, so onMapReady's LatLng(0.0, 0.0) call moves nothing.
     */
    fun moveCameraTo(position: LatLng) {
        marker?.remove()
        if (selectedPlace != null) {
            val map = googleMap!!
            // The zoom of 9 is clamped into the map's range: with limits 3..21 it stays 9, with a
            // maximum of 8 it becomes 8.
            val zoom = max(map.minZoomLevel, min(map.maxZoomLevel, 9f))
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition(position, zoom, 0f, 0f)
            )
            map.moveCamera(cameraUpdate)
            val address = selectedPlace!!.name
            selectedCoords.apply {
                this.name = address
                latitude = position.latitude
                longitude = position.longitude
            }
            // A null name falls back to the custom_loc string for the marker title only, while
            // selectedCoords.name stays null.
            val addressToShow = address ?: getTextRes(R.string.custom_loc)
            // The delayed block removes the current marker again before adding its own, so two
            // calls within the 1024 ms delay still leave a single marker.
            mainHandler.postDelayed({
                marker?.remove()
                marker = googleMap?.addMarker(
                    MarkerOptions().position(position).title(addressToShow).draggable(true))
                marker?.showInfoWindow()
            }, 1024)
        } else {
            marker?.hideInfoWindow()
        }
    }

    /**
     * Retries every 128 ms until the map is ready, and stops once the activity is finishing or
     * selectedPlace has been cleared. A place without coordinates is reported instead of shown.
     */
    fun displayPlaceOnMap() {
        if (selectedPlace != null && !isFinishing) {
            if (googleMap == null) {
                mainHandler.postDelayed({ displayPlaceOnMap() }, 128)
                return
            }
            val place = selectedPlace!!
            val pos = place.latLng
            if (pos == null) {
                ErrorReporter.w(
                    LogLevel.LIBRARY_BUG,
                    "PlacePickerActivity",
                    "displayPlaceOnMap: ",
                    NullPointerException("mSelectedPlace#getLatLng()"))
            } else {
                moveCameraTo(pos)
            }
        }
    }

    /**
     * Requests only coordinates and name. The listener is registered with this activity, so it is
     * tied to the activity's lifecycle, and placesClient must already have been created in
     * initContent.
     */
    fun fetchPlaceDetails(placeId: String) {
        val request = FetchPlaceRequest.builder(
            placeId,
            listOf(Place.Field.LAT_LNG, Place.Field.NAME)
        ).build()
        @Suppress("UNCHECKED_CAST")
        placesClient!!.fetchPlace(request).addOnCompleteListener(this,
            PlaceCompleteListener(this, placeId, 0) as OnCompleteListener<FetchPlaceResponse>)
    }

    fun showSearchError() {
        progressDialog?.dismiss()
        ToastLength.showToastFromResource(this, R.string.something_went_wrong, ToastLength.LENGTH_LONG)
    }

    /**
     * placesDisabled overrides the flag. Otherwise a negative flag value disables autocomplete, 0
     * enables it only for premium users and any positive value enables it, so 0 for a non-premium
     * user gives false.
     */
    val isAutocompleteEnabled: Boolean
        get() {
            if (placesDisabled) {
                return false
            }
            val value = FeatureFlags.PLACES_AUTOCOMPLETE_ENABLED_TRILEAN.value
            return value >= 0 && (value != 0 || app.isPremium())
        }

    override fun populateMenu(menu: Menu) {
        menuInflater.inflate(R.menu.menu_place_picker, menu)
    }

    // region: autocomplete search
    /**
     * Creates a new session token if there is no existing one and billing sessions are enabled.
     */
    fun createSessionToken() {
        if (sessionToken == null && BillingFlags.GOOGLE_PLACES_API_USE_BILLING_SESSION.isEnabled()) {
            AnalyticsLogger.instance.logCustomLocationAction(1, mode)
            sessionToken = AutocompleteSessionToken.newInstance()
        }
    }

    // endregion

    /**
     * Completes the activity by saving and returning the picked location
     * @param loc the picked location
     * @param hasAddress whether [loc] has a name; a toast is shown otherwise
     */
    fun finishWithLocation(loc: LLocation, hasAddress: Boolean) {
        // locationSlot must be set, or the non-null assertion throws. The slot is saved first,
        // then a copy of loc goes to a background ActionRunnable together with the slot. The
        // result carries the current intent, which onNewIntent keeps up to date.
        progressDialog?.dismiss()
        if (!hasAddress) {
            ToastLength.showToastFromResource(this, R.string.location_without_name, ToastLength.LENGTH_LONG)
        }
        val locationSlot = locationSlot!!
        saveLocation(locationSlot, loc)
        val coordsToResolve = LLocation(loc)
        TaskPriority.NORMAL.executor.execute(ActionRunnable(9, coordsToResolve, locationSlot))
        AnalyticsLogger.instance.logCustomLocationAction(3, mode)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Only shows a wait dialog and starts no lookup itself. It returns early while a dialog is
     * still displaying, so repeated taps do not stack dialogs.
     */
    fun fetchCurrentLocation() {
        val current = progressDialog
        if (current != null && current.isDisplaying) {
            return
        }
        val d = WaitDialog(this, callback = PlacePickerCallbacks(this))
        d.run {
            tag = "PlacePickerActivity"
            titleRes = R.string.location_fetching
            show()
        }
        progressDialog = d
    }

    fun showUnknownLocationError() {
        progressDialog?.dismiss()
        ToastLength.showToastFromResource(this, R.string.unknown_location, ToastLength.LENGTH_LONG)
    }

    /**
     * Places.initialize has to run before Places.createClient further down. The saved state is
     * used only when it holds a parcel with numeric coordinates; otherwise the last known location
     * seeds selectedPlace, which stays null when there is none.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        // The key is kept encoded and is turned into a String inside use.
        val mapKey = CharBuffer("ctpG-Ea01flJMp-FwjKMeMNPXMVsA3esCySazIA").use {
            it.decode()
            it.toString()
        }
        Places.initialize(applicationContext, mapKey)
        setContentView(R.layout.activity_place_picker)
        var saved: MutableNamedGeoCoords? = null
        if (savedInstanceState != null
            && savedInstanceState.getParcelableCompat(
                "saved_state",
                MutableNamedGeoCoords::class.java
            ).also { saved = it } != null
            && !saved!!.latitude.isNaN()
            && !saved!!.longitude.isNaN()) {
            selectedCoords = saved!!
            selectedPlace = Place.builder().setLatLng(LatLng(
                selectedCoords.latitude,
                selectedCoords.longitude
            )).setName(selectedCoords.name).build()
        } else {
            val loc = LLocationService.getLocation()
            if (loc != null)
                selectedPlace = Place.builder()
                    .setLatLng(LatLng(loc.latitude, loc.longitude))
                    .setName(loc.name)
                    .build()
        }
        suggestionsAdapter = PlacePickerAdapter(this, themeDelegate.colors)
        val mapFragment = supportFragmentManager.findFragmentById(
            R.id.place_picker_map) as SupportMapFragment

        val intent = intent
        // try load loc id
        val locId = intent.getIntExtra("pl.bralavia.funnyweather.extra.forLocation", 0)
        locationSlot = Location2.getLocationById(locId)
        startedFromIntro = intent.getBooleanExtra("pl.bralavia.funnyweather.extra.startedFromIntro", false)


        // The app bar (toolbar_actionbar, read below) is installed and titled by BaseActivity.onCreate
        // after initContent, through the toolbar override and setupActionBar.
        mapFragment.getMapAsync(this)
        toolbarView = findViewById(R.id.toolbar_actionbar)
        placesClient = Places.createClient(this)
        confirmButton = findViewById<Button>(R.id.pickButton).also {
            it.setOnClickListener {
                // Taps are ignored while there is no place or the place has no coordinates.
                val place = selectedPlace?.latLng ?: return@setOnClickListener
                val picked = LLocation(place.latitude, place.longitude, System.currentTimeMillis(), selectedPlace!!.name)
                // Clearing the place stops pending displayPlaceOnMap retries and blocks a second
                // confirm until a new place is chosen.
                selectedPlace = null
                // Its names are resolved in the background; PlacePickedRunnable then saves it and finishes.
                fetchCurrentLocation()
                TaskPriority.NORMAL.executor.execute(ActionRunnable(10, this, picked))
            }
        }
        loadBannerAd()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // selectedCoords may still hold NaN coordinates here; initContent then falls back to the
        // last known location.
        outState.putParcelable("saved_state", selectedCoords)
        super.onSaveInstanceState(outState)
    }

    /**
     * The drop yields a nameless place. When not ignored, the info window is retitled at once and
     * displayPlaceOnMap runs 256 ms later, which rebuilds the marker and resets
     * selectedCoords.name to null through moveCameraTo.
     */
    override fun onMarkerDragEnd(draggedMarker: Marker) {
        prefs.edit().putBoolean("places_maps_onboarding_done", true).apply()
        val position = draggedMarker.position
        selectedPlace = Place.builder().setLatLng(position).build()
        selectedCoords.latitude = position.latitude
        selectedCoords.longitude = position.longitude
        if (ignoreNextMarkerClick) {
            ignoreNextMarkerClick = false
            marker!!.hideInfoWindow()
        } else {
            val title = getTextRes(R.string.custom_loc)
            marker!!.title = title
            marker!!.showInfoWindow()
            mainHandler.postDelayed({ displayPlaceOnMap() }, 256)
        }
        // Later analytics events from this activity report mode 1 after any drag.
        mode = 1
        AnalyticsLogger.instance.logCustomLocationAction(4, 1)
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        mapDecorator.attach(map)

        // Listeners are registered before the first place is drawn, so the marker created by
        // moveCameraTo is already draggable and uses this info window adapter.
        googleMap!!.setOnMarkerDragListener(this)
        googleMap!!.setInfoWindowAdapter(this)
        googleMap!!.setOnCameraMoveStartedListener(PlacePickerCallbacks(this))
        if (selectedPlace != null) displayPlaceOnMap()
        else moveCameraTo(LatLng(0.0, 0.0))
    }

    override fun onMenuWrapped(menu: MenuItems?) {
        // The search item's action view must be an LSearchView; requireNonNull throws early when
        // there is none. Search onboarding is posted 128 ms later.
        searchMenuItem = menu!!.getItem(R.id.search_place)
        val actionView = searchMenuItem!!.actionView
        Objects.requireNonNull(actionView)
        searchView = actionView as LSearchView
        searchView!!.setOnQueryTextListener(PlaceQueryListener(this))
        searchView!!.setSuggestionsAdapter(suggestionsAdapter)
        searchView!!.setOnSuggestionListener(CompletionHolder(this))
        mainHandler.postDelayed(SearchOnboardingTask(this, 0), 128)
    }

    override fun setupActionBar(a: ActionBar) {
        a.apply {
            setTitle(R.string.title_activity_place_picker)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onDestroy() {
        scope.executor.shutdown()
        super.onDestroy()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home button returns RESULT_CANCELED, but the item is still passed on to super.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun tintMenuIcons(f: AppColors) {
        super.tintMenuIcons(f)
        // Depends on searchView having been set by onMenuWrapped. The hint color is the app bar
        // text color lightened by a factor of 1.6.
        val searchEditText = searchView!!.findViewById<AutoCompleteTextView>(R.id.search_src_text)
        searchEditText.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        val col = f.appBarText
        searchEditText.setTextColor(col)
        searchEditText.setHintTextColor(AppUtils.lightenColor(1.6f, col))
    }

    override fun setColors(f: AppColors) {
        super.setColors(f)
        UiAppUtils.applyPrimaryColorDefault(this, f.primary)
        // confirmButton and suggestionsAdapter come from initContent, so this must run after it.
        confirmButton!!.setBackgroundColor(f.accent)
        confirmButton!!.setTextColor(f.onAccent)
        suggestionsAdapter!!.setColors(f)
        mapDecorator.updateColors(null, f)
    }

    override val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    override val adLabel = "ban_places"

    override fun onMarkerDragStart(draggedMarker: Marker) {}

    override fun onMarkerDrag(draggedMarker: Marker) {}

    /** Null keeps the map's default window frame around getInfoContents. */
    override fun getInfoWindow(marker: Marker): View? = null

    /**
     * Title and snippet rows are hidden when their text is null or empty, so a marker with neither
     * shows an empty frame.
     */
    override fun getInfoContents(marker: Marker): View {
        val context: Context = this@PlacePickerActivity 
        val infoWindow = LayoutInflater.from(context).inflate(R.layout.place_picker_marker_info, null)
        val titleUi = infoWindow.findViewById<TextView>(R.id.title)
        val snippetUi = infoWindow.findViewById<TextView>(R.id.snippet)
        val title = marker.title
        if (TextUtils.isEmpty(title)) {
            titleUi.visibility = View.GONE
        } else {
            titleUi.text = title
            titleUi.visibility = View.VISIBLE
        }
        val snippet = marker.snippet
        if (TextUtils.isEmpty(snippet)) {
            snippetUi.visibility = View.GONE
        } else {
            snippetUi.text = snippet
            snippetUi.visibility = View.VISIBLE
        }
        return infoWindow
    }

    companion object {

        /**
         * For the current-location slot, a location is stored as JSON under "custom_llocation",
         * auto-locate is switched off and a time zone update is requested; null removes the entry
         * and switches auto-locate back on. Any other slot stores the JSON under its prefKey, and
         * null removes that key.
         */
        fun saveLocation(locationSlot: Location2, loc: LLocation?) {
            val prefs = LApplication.instance.prefs
            val currentLocation = Location2.CURRENT_LOCATION
            if (locationSlot == currentLocation) {
                if (loc != null) {
                    prefs.edit()
                        .putString("custom_llocation", loc.toJson().toString())
                        .putBoolean("auto_locate_switch", false)
                        .apply()
                    val app = LApplication.instance
                    TimeZones.requestUpdate(app, LocationInfo.CUSTOM_LOCATION, currentLocation)
                } else {
                    prefs.edit()
                        .remove("custom_llocation")
                        .putBoolean("auto_locate_switch", true)
                        .apply()
                }
            } else {
                if (loc != null) {
                    prefs.edit().putString(locationSlot.prefKey, loc.toJson().toString()).apply()
                } else {
                    prefs.edit().remove(locationSlot.prefKey).apply()
                }
            }
        }
    }
}
