/*
 * Shared base for the weather fragments. At construction it takes the application, its default
 * shared preferences and a PendingColorsApplier bound to this fragment. In onAttach it takes the
 * main handler, current location and SyncReceiver from the hosting MainActivity. setParentVisible
 * filters out repeated values, so a subclass's onVisibilityChanged runs only when visibility
 * really changes.
 */
package app.weather.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import reporting.ErrorReporter
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.support.BooleanListener
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import app.sync.SyncReceiver
import app.theme.ColorSetter
import app.theme.PendingColorsApplier
import app.util4.AppUtils2

abstract class BaseWeatherFragment : Fragment(), ColorSetter, BooleanListener {

    val app: LApplication
    /**
     * Starts as CURRENT_LOCATION and is replaced in onAttach by the activity's current location.
     * Subclasses compare incoming update results against it.
     */
    var locationType: Location2
    /**
     * Set in onAttach, as is weatherServiceBroker; reading either before the fragment is attached
     * throws UninitializedPropertyAccessException.
     */
    lateinit var handler: Handler
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    val preferences: SharedPreferences
    val colorHelper: PendingColorsApplier = PendingColorsApplier(this)
    var visible: Boolean = false
    lateinit var weatherServiceBroker: SyncReceiver


    init {
        app = ErrorReporter.getApp()
        preferences = PreferenceManager.getDefaultSharedPreferences(app)
        this.locationType = Location2.CURRENT_LOCATION
    }

    /**
     * Calling with true twice in a row runs onVisibilityChanged(true) only once; the first call
     * with false after that runs onVisibilityChanged(false).
     */
    fun setParentVisible(visible: Boolean) {
        if (this.visible != visible) {
            this.visible = visible
            onVisibilityChanged(visible)
        }
    }

    abstract fun onVisibilityChanged(visible: Boolean)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When no activity is available, the elvis branch throws IllegalArgumentException with a
        // message built by AppUtils2.buildAssertionMessage.
        val mainActivity = getActivity() as MainActivity? ?: throw IllegalArgumentException(
            AppUtils2.buildAssertionMessage("MainActivity", "Invalid context", context))
        this.handler = mainActivity.mainHandler
        this.locationType = mainActivity.currentLocation
        this.weatherServiceBroker = SyncReceiver.get(mainActivity)
    }
}
