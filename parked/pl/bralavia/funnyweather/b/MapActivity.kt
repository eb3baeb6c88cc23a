/*
 * Shows a weather map image with a legend, an ad banner, and a toolbar for zooming, choosing a
 * layer and sharing. On creation it opens a download dialog, finds a MapSource from the intent's
 * int extra, and starts the view model loading maps. It then collects the view model's map flow
 * into the image view. Menu choices are forwarded to MapViewModel, and theme changes send the map
 * style to it. onDestroy dismisses the dialog and clears the image before the base class cleans
 * up.
 */
package pl.bralavia.funnyweather.b

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.MapSource
import pl.bralavia.funnyweather.maps.MapLayer
import pl.bralavia.funnyweather.maps.MapViewModel
import pl.bralavia.funnyweather.release.R
import pl.bralavia.funnyweather.shared.R as SharedR
import le.Screen
import pl.bralavia.funnyweather.BaseActivity
import ee.MenuController
import re.DownloadDialog
import da.MenuItemFinder
import pe.ThemeColors

class MapActivity : BaseActivity() {

    private val viewModel: MapViewModel by viewModels()
    override val banPlacement = "ban_map"

    override val isOverlayEnabled
            get() = false

    override val screen: Screen = Screen.MAP_ACTIVITY

    private val activityCallbacks = MapActivityCallbacks(this)

    override val isBannerEnabled = true

    override val logTag = "MapActivity"

    private lateinit var mapView: ImageView
    private lateinit var legendView: ImageView
    /**
     * Set from the map collector: true after a non-null bitmap arrives and false after a null one.
     */
    private var mapShown = false
    private var zoomInItem: MenuItem? = null
    private var zoomOutItem: MenuItem? = null
    private var layerMenuController: MenuController? = null

    override lateinit var toolbar: Toolbar
        private set
    lateinit var coordinator: CoordinatorLayout
        private set

    private lateinit var constraintRoot: ConstraintLayout
    /**
     * Kept so onDestroy can dismiss it and so ensureMapsDownloaded can skip opening a second
     * dialog while this one is running.
     */
    private var downloadDialog: re.DownloadDialog? = null

    override fun getCoordinatorLayout(): CoordinatorLayout = coordinator


    override fun onDestroy() {
        downloadDialog?.dismiss()
        downloadDialog = null
        // Clearing the drawable removes the image view's reference to the last bitmap.
        mapView.setImageDrawable(null)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish(); return true
        }
        if (id == R.id.map_zoom_in) {
            // When zoom returns false, the method returns early through the base implementation;
            // otherwise it falls through to the same call at the end.
            if (viewModel.zoom(up = true).not()) return super.onOptionsItemSelected(item)

        } else if (id == R.id.map_zoom_out) {
            if (viewModel.zoom(up = false).not()) return super.onOptionsItemSelected(item)

        } else if (id == R.id.layer_radar) {
            viewModel.selectLayer(MapLayer.RADAR)

        } else if (id == R.id.layer_satellite) {
            viewModel.selectLayer(MapLayer.SATELLITE)

        } else if (id == R.id.layer_temperature) {
            viewModel.selectLayer(MapLayer.TEMPERATURE)

        } else if (id == R.id.layer_winds) {
            viewModel.selectLayer(MapLayer.WIND)

        } else if (id == R.id.layer_humidity) {
            viewModel.selectLayer(MapLayer.HUMIDITY)

        } else if (id == R.id.maps_share) {
            // The two action-bar calls run with false before sharing, and run again with true
            // after share inside the posted block. Share therefore runs on a later turn of the
            // handler.
            supportActionBar?.Ƈ(false)
            supportActionBar?.ú(false)
            handler.post {
                viewModel.share(this)
                supportActionBar?.Ƈ(true)
                supportActionBar?.ú(true)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun setColors(colors: ThemeColors) {
        super.setColors(colors)
        val mapStyle = colors.mapStyle
        // This runs in the view model's scope, so it follows the view model's lifetime rather than
        // the activity's lifecycleScope.
        viewModel.viewModelScope.launch {
            viewModel.applyMapStyle(mapStyle)
        }
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_map)

        // If the extra is missing, 0 is passed to registry.find unchanged.
        val mapSource = MapSource.registry.find(intent.getIntExtra(EXTRA_DATA_FOR_LOCATION, 0))

        coordinator = findViewById(R.id.maps_coordinator_root)
        // The dialog is shown right after the coordinator is found, before the other views are
        // bound; its callback finishes the activity.
        ensureMapsDownloaded()

        constraintRoot = findViewById(R.id.maps_constraint)
        toolbar = findViewById(R.id.toolbar)
        mapView = findViewById(R.id.map_image_view)
        legendView = findViewById(R.id.map_legend)

        attachAdBanner(findViewById(R.id.ad_banner_container))

        lifecycleScope.launch { viewModel.loadMaps(mapSource) }
        val mapViewModel = viewModel
        lifecycleScope.launch {
            // Each emitted bitmap replaces the shown image, and null clears it.
            mapViewModel.map.collect {
                mapView.setImageBitmap(it)
                mapShown = it != null
            }
        }
        // Posting delays the postponed enter transition until after the current message, once the
        // layout and collectors are set up.
        handler.post { supportStartPostponedEnterTransition() }

        onBackPressedDispatcher.addCallback {
            this@MapActivity.finish()
        }
    }

    override fun bindMenuItems(b: MenuItemFinder) {
        zoomInItem = b[R.id.map_zoom_in]
        zoomOutItem = b[R.id.map_zoom_out]

        // The layers item is given as a lambda rather than being looked up here.
        layerMenuController = MenuController { b[R.id.scene_layers] }
    }

    override fun inflateMenu(menu: Menu) {
        menuInflater.inflate(R.menu.map_activity_toolbar, menu)
    }

    private fun ensureMapsDownloaded() {
        // Returns early while an earlier dialog still reports that it is running, so repeated
        // calls don't stack dialogs.
        if (downloadDialog?.isRunning() == true) return


        downloadDialog = DownloadDialog(this, false) { finish() }.apply {
            tag = "MapActivity"
            titleRes = SharedR.string.downloading_maps
            show()
        }
    }

    companion object {
        const val EXTRA_DATA_FOR_LOCATION = "data_for_location"
    }
}
