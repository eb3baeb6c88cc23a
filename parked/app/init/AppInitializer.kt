/*
 * Implements many unrelated callback interfaces in one class, and the constructor's `type` picks
 * what construct() and get() return while every other method behaves the same for all types. The
 * instance methods cover several jobs: they give a list preference its summary, load dex files and
 * install class paths through the dex and split-load helpers, and wrap Firebase components with
 * tracing factories. They also move a tab indicator between two tabs and call asset and dex-path
 * methods by reflection. The companion holds stateless helpers for running data migrations and
 * their clean-ups, stripping HTTP response bodies, measuring tab rectangles, building default
 * settings and filtering hop-by-hop headers. The only shared state is the two mutable companion
 * instance fields.
 */
package app.init

import ads.bridge.BannerType
import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import anim.Interpolation
import app.consent.FileLoadLambda
import app.consent.JobMap
import app.consent.PromptTracker
import app.consent.StartLambda
import app.ideas.AdsInterleavedItems
import app.ideas.AdsLastItems
import app.ideas.ForecastDiffCallback
import app.ideas.ItemManager
import app.ideas.TracingComponentFactory
import app.intro.PulseAnimatorListener
import app.log.Logger2 as Logger
import app.numeric.MutableInt
import reporting.AppCore
import callbacks.SharedCallbacks
import classpath.PathInstaller
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.internal.ViewUtils
import com.google.android.material.tabs.TabLayout
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.Component
import conditions.Condition
import defaults.DefaultFactory
import dexload.DexFileLoader
import dexutil.DexLoading
import events.EventRecorder
import executors.SafeExecutor
import flags.FlagState
import okhttp3.Response as HttpResponse
import jsonio.JsonDecoding
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import logging.LogLevel
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.Feature
import pl.bralavia.funnyweather.NotificationSettings
import pl.bralavia.funnyweather.anr.AnrException
import pl.bralavia.funnyweather.anr.StackTraceChainLink
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import providers.ValueProvider
import reflect.ReflectionUtils
import settings.FeatureFlagData
import settings.SessionData
import settings.Settings
import settings.SettingsJsonTransform
import splitload.SplitLoadCallbacks
import storage.DataUpdater
import storage.MigrationStep
import tabs.TabContentView
import threads.ThreadOrder
import tracing.InitTask
import java.io.File
import java.util.TreeMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.Executors

// `type` selects what construct() and get() produce.
// The app roles live in ProcrastinatorStore (type 22 and loadUpdateInfo), PulseRotation,
// WeekItemManagers, BannerTypeSelector, AnrExceptionFactory and app.ideas.TracingComponentFactory.
public open class AppInitializer(@JvmField val type: Int) : EventRecorder, SuccessContinuation<Void?, Boolean>, Condition,
    SettingsJsonTransform, ValueProvider, DexFileLoader, Preference.SummaryProvider<Preference>, PathInstaller {

    override fun label(): String? = null

    /**
     * The cast means any preference that is not a ListPreference throws ClassCastException. A null
     * or empty entry falls back to a string resource looked up through the preference's own
     * context.
     */
    override fun provideSummary(preference: Preference): CharSequence? {
        val listPreference = preference as ListPreference
        return if (TextUtils.isEmpty(listPreference.entry)) {
            listPreference.context.getString(2131952283)
        } else {
            listPreference.entry
        }
    }

    override fun record(key: String, value: Long) {}

    /**
     * Each call returns a new empty collection. Type 13 gives an insertion-ordered set, type 14 a
     * sorted concurrent map, and every other type, including 1 and 7, an insertion-ordered map.
     */
    override fun construct(): Any {
        return when (type) {
            13 -> LinkedHashSet<Any?>()
            14 -> ConcurrentSkipListMap<Any?, Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * The JSON is ignored, so every call yields defaults with an expiry measured from the current
     * time.
     */
    override fun buildFromJson(timeProvider: SharedCallbacks, json: JSONObject): Settings = defaultSettings(timeProvider)

    /**
     * Passes a fresh AppInitializer of type 28 and SplitLoadCallbacks(27) into DexLoading and
     * returns its result unchanged.
     */
    override fun loadDexFile(loader: ClassLoader, file: File, directory: File, flag: Boolean): Boolean {
        return DexLoading.loadDex(loader, file, directory, flag, AppInitializer(28), "zip", SplitLoadCallbacks(27))
    }

    /**
     * A null value or any value that is not a FlagState throws instead of returning false.
     */
    override fun isFlagSet(value: Any?): Boolean = (value as FlagState).enabled

    override fun addPaths(loader: ClassLoader, files: HashSet<File>) {
        SplitLoadCallbacks.installPaths(loader, files, SharedCallbacks(28))
    }

    /**
     * Type 1 builds a new single-thread executor on every call, so callers that need one shared
     * queue must keep the returned object.
     */
    override fun get(): Any {
        return when (type) {
            1 -> SafeExecutor(Executors.newSingleThreadExecutor(), 0)
            7 -> "com.google.android.datatransport.events"
            else -> DefaultFactory(0)
        }
    }

    open fun wrapComponents(registrar: ComponentRegistrar): List<Component<*>> {
        val list = ArrayList<Component<*>>()
        // Unnamed components pass through unchanged. Named ones are rebuilt with the same fields
        // except the factory, which becomes a TracingComponentFactory. Order is preserved.
        for (original in registrar.components) {
            var component = original
            val name = component.name
            if (name != null) {
                // The tracing factory receives the component's name and the original component,
                // which carries the factory it replaces.
                val factory = TracingComponentFactory(name, component)
                @Suppress("UNCHECKED_CAST")
                component = (component as Component<Any?>).withFactory(factory)
            }
            list.add(component)
        }
        return list
    }

    /**
     * The incoming result is ignored, and the method always yields an already-completed task
     * holding true.
     */
    override fun then(result: Void?): Task<Boolean> = Tasks.forResult(true)

    /**
     * Only the horizontal edges move: left and right each go through Interpolation.lerp with
     * fraction, while top and bottom keep the indicator's current values. A null tab contributes
     * an all-zero rectangle.
     */
    open fun updateIndicatorBounds(layout: TabLayout, startTab: View?, endTab: View?, fraction: Float, indicator: Drawable) {
        val startTabBounds = getTabRect(layout, startTab)
        val endTabBounds = getTabRect(layout, endTab)
        indicator.setBounds(Interpolation.lerp(fraction, startTabBounds.left.toInt(), endTabBounds.left.toInt()),
            indicator.bounds.top, Interpolation.lerp(fraction, startTabBounds.right.toInt(), endTabBounds.right.toInt()),
            indicator.bounds.bottom)
    }

    /**
     * The lock on this instance stops concurrent calls from interleaving their reflective
     * addAssetPath calls on the same AssetManager. A non-Int return from the reflective call
     * throws at the cast.
     */
    @Synchronized
    open fun addAssetPaths(context: Context, assetPaths: HashSet<File>) {
        val assets = context.assets
        for (file in assetPaths) {
            ReflectionUtils.invokeWithArg(assets, "addAssetPath", Int::class.javaObjectType, String::class.java, file.path) as Int
        }
    }

    /**
     * Calls makePathElements by reflection with the file list, the directory and the
     * suppressed-exceptions list, and casts the result to a nullable array.
     */
    open fun makeDexPathElements(dexPathList: Any, files: ArrayList<*>, directory: File, suppressed: ArrayList<*>): Array<Any>? {
        return ReflectionUtils.invokeWithArgs(dexPathList, "makePathElements", List::class.java, files, directory, List::class.java, suppressed) as Array<Any>?
    }

    override fun reset() {}

    public companion object {
        @JvmField var defaultInstance: AppInitializer? = null
        @JvmField var alternateInstance: AppInitializer? = null

        // Runs the migrations, then every collected clean-up; clean-up failures are rethrown together.
        @JvmStatic
        suspend fun runMigrations(migrations: List<*>, updater: DataUpdater) {
            // The list is handed to MigrationStep so it can be filled while updateData runs. The
            // clean-ups run only after updateData returns, so if updateData throws, none of them
            // run.
            val cleanUps = ArrayList<suspend () -> Unit>()
            updater.updateData(MigrationStep(migrations, cleanUps))
            var cleanUpFailure: Throwable? = null
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    // Every clean-up runs even after a failure. The first failure is the one
                    // thrown, and each later failure is attached to it as suppressed.
                    if (cleanUpFailure == null) {
                        cleanUpFailure = e
                    } else {
                        cleanUpFailure.addSuppressed(e)
                    }
                }
            }
            if (cleanUpFailure != null) {
                throw cleanUpFailure
            }
        }

        @JvmStatic
        fun stripBody(response: HttpResponse?): HttpResponse? {
            var result = response
            // A null response, or one without a body, is returned as the same object. Otherwise a
            // copy is built whose body is null.
            if (result?.body != null) {
                val builder = result.newBuilder()
                builder.body(null)
                result = builder.build()
            }
            return result
        }

        @JvmStatic
        fun getTabRect(layout: TabLayout, view: View?): RectF {
            if (view == null) {
                return RectF()
            }
            // A content-sized rectangle is used only when the indicator is not full width and the
            // view is a TabContentView. The width is raised to at least 24dp.
            if (!layout.isTabIndicatorFullWidth && view is TabContentView) {
                val contentWidth = view.contentWidth
                val contentHeight = view.contentHeight
                val minWidth = ViewUtils.dpToPx(view.context, 24).toInt()
                // Example: left 100, right 300, top 0, bottom 48, content 40×20, 24dp = 48px. The
                // width becomes 48, the centre is (200, 24), and the result is (176, 14, 224, 34).
                // Integer division truncates odd sizes.
                val width = if (contentWidth < minWidth) minWidth else contentWidth
                val left = view.left
                val centerX = (view.right + left) / 2
                val top = view.top
                val centerY = (view.bottom + top) / 2
                val halfWidth = width / 2
                val contentTop = centerY - contentHeight / 2
                val contentBottom = contentHeight / 2 + centerY
                return RectF((centerX - halfWidth).toFloat(), contentTop.toFloat(), (halfWidth + centerX).toFloat(), contentBottom.toFloat())
            }
            // Other cases fall back to the view's full layout bounds.
            return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        }

        @JvmStatic
        fun defaultSettings(timeProvider: SharedCallbacks): Settings {
            val sessionData = SessionData(8, false)
            val featureFlags = FeatureFlagData(true, false, false)
            // The settings expire 3,600,000 ms, one hour, after creation. The other arguments are
            // fixed values.
            val expiresAt = System.currentTimeMillis() + 3600000
            return Settings(expiresAt, sessionData, featureFlags, 10.0, 1.2, 60)
        }

        // Hop-by-hop headers are not forwarded.
        @JvmStatic
        fun isEndToEnd(header: String?): Boolean {
            // Matching ignores case, so "keep-alive" gives false and "Content-Type" gives true. A
            // null header matches none of the names and gives true.
            return !"Connection".equals(header, ignoreCase = true) && !"Keep-Alive".equals(header, ignoreCase = true)
                    && !"Proxy-Authenticate".equals(header, ignoreCase = true) && !"Proxy-Authorization".equals(header, ignoreCase = true)
                    && !"TE".equals(header, ignoreCase = true) && !"Trailers".equals(header, ignoreCase = true)
                    && !"Transfer-Encoding".equals(header, ignoreCase = true) && !"Upgrade".equals(header, ignoreCase = true)
        }
    }
}
