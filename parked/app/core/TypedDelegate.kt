/*
 * Bundles many unrelated roles into one class: the `kind` passed at construction selects the role,
 * and each constructor puts that role's state into `first` and `second`. Each method only works on
 * an instance built for its role, because it casts those two fields to the types it expects, and a
 * mismatched kind fails with a `ClassCastException`. The roles cover several areas:
 * work-dependency queries and stopping work, action-mode and window-insets callbacks, and animated
 * icons. Others are transport backend lookup, rollout snapshots from two config caches, restoring
 * a signed-in user from JSON, and holding a file lock. Only `get` and `cacheDirectory` fill a
 * field lazily; every other role is complete once its constructor returns.
 */
package app.core

import actionmode.ActionModeCallback
import actionmode.ActionModeHandle
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Rect
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.Y
import androidx.appcompat.app.j_2
import androidx.work.impl.WorkDatabase
import app.timestamps.AppInstance
import cache.CachedNode
import callbacks.Callback
import callbacks.ResultTask
import callbacks.TaskOwner
import casts.CastErrors
import checks.TypeChecks
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.cloudmessaging.zzd
import com.google.android.gms.common.logging.Logger
import com.google.android.gms.internal.firebase_auth_api.zzacl
import com.google.android.gms.internal.firebase_auth_api.zzafm
import com.google.android.gms.internal.firebase_auth_api.zzaft
import com.google.android.gms.internal.firebase_auth_api.zzxy
import com.google.android.gms.measurement.internal.zznb
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.MultiFactorInfo
import com.google.firebase.auth.PhoneMultiFactorInfo
import com.google.firebase.auth.TotpMultiFactorInfo
import com.google.firebase.auth.internal.GenericIdpActivity
import com.google.firebase.auth.internal.zzac
import com.google.firebase.auth.internal.zzae
import com.google.firebase.auth.internal.zzy
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import configfetch.ConfigCache
import configfetch.ConfigSnapshot
import configfetch.FetchHandler
import configfetch.MetadataStore
import configfetch.RealtimeClient
import contextcompat.ContextHelper
import customtabs.CustomTabsBuilder
import dbapi.DbError
import dbconnection.WriteCallback
import dbcore.DbRepo
import dbcore.PendingWrite
import dbcore.TokenListener
import dbcore.TokenSource
import dbevents.EventExecutor
import deferred.DeferredValue
import executors.TaskRunner
import fontcallbacks.FontCallback
import fonts.FailureNotifier
import fonts.TypefaceResult
import installs.InstallationIds
import menu.MenuModel
import pager.PagerView
import query.SqlQuery
import res.ResourceHelper
import rollouts.Rollout
import rollouts.RolloutBuilder
import rollouts.RolloutsSnapshot
import snapshot.DataNode
import snapshot.SortedNode
import sources.DataSource
import taskexec.WorkTaskExecutor
import utils.DbQueries
import viewcompat.InsetsListener
import viewcompat.InsetsRequester
import viewcompat.ViewAnimator
import viewcompat.ViewInsets
import viewcompat.ViewSupport
import workimpl.WorkProcessor
import workimpl.WorkToken
import worktasks.StopWorkTask
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.reflect.InvocationTargetException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Multi-purpose holder: [kind] selects the role, [first] and [second] hold that role's state.
class TypedDelegate(@JvmField val kind: Int) :
    SuccessContinuation<Any?, Any?>, TokenSource, WriteCallback, InsetsListener, ActionModeCallback,
    OnCompleteListener<Any?>,
    ReadWriteProperty<Any?, Any> {
    /**
     * Primary state slot whose type depends on `kind`, for example a `Rect` for kind 10, a
     * `WorkDatabase` for kind 0, or the lazily created cache `File`.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary state slot, also typed by `kind`; several roles leave it null until first use, and
     * the delegated property uses it as its stored value.
     */
    @JvmField
    var second: Any? = null

    /**
     * The arguments arrive as (second, first), the reverse of the field order, so callers must
     * pass the second slot's value before the first.
     */
    constructor(kind: Int, second: Any?, first: Any?) : this(kind) {
        this.first = first
        this.second = second
    }

    /**
     * `flag` is ignored and is only there to tell this overload apart; unlike the overload above,
     * values are taken in field order, which `withEventNode` (kind 11) and `acquire` (kind 21)
     * rely on.
     */
    constructor(kind: Int, first: Any?, second: Any?, flag: Boolean) : this(kind) {
        this.first = first
        this.second = second
    }

    /**
     * Kind 13 keeps exactly one messenger form: a plain `Messenger` in `first`, or the `zzd`
     * wrapper in `second`; any other descriptor throws `RemoteException`.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(13) {
        val interfaceDescriptor = binder.getInterfaceDescriptor()
        // The constant is compared first, so a null descriptor matches neither branch and ends in
        // the throw.
        if ("android.os.IMessenger" == interfaceDescriptor) {
            this.first = Messenger(binder)
            this.second = null
        } else if ("com.google.android.gms.iid.IMessengerCompat" == interfaceDescriptor) {
            this.second = zzd(binder)
            this.first = null
        } else {
            "Invalid interface descriptor: " + interfaceDescriptor
            throw RemoteException()
        }
    }

    /**
     * Kind 18 keeps only the measurement object in `second`, and `first` stays null.
     */
    constructor(measurement: zznb) : this(18) {
        this.second = measurement
    }

    constructor(source: DataSource) : this(28) {
        this.first = source
    }

    /**
     * Kind 26 pairs the given value in `first` with its own new `ReentrantLock` in `second`.
     */
    constructor(value: Int?) : this(26) {
        this.first = value
        this.second = ReentrantLock()
    }

    /**
     * Kind 0 keeps the database in `first`, which both work-dependency queries read, and a
     * `DependencyInsert` built on the same database in `second`.
     */
    constructor(database: WorkDatabase) : this(0) {
        this.first = database
        this.second = DependencyInsert(database, 0)
    }

    /**
     * Kind 6 starts with an empty reference in `second`, which `getToken` reads, and registers
     * `Callback(this, 11)` with the deferred value before the constructor returns.
     */
    constructor(deferred: DeferredValue) : this(6) {
        this.first = deferred
        this.second = AtomicReference<Any?>()
        deferred.whenAvailable(Callback(this, 11))
    }

    constructor(
        processor: WorkProcessor,
        workTaskExecutor: WorkTaskExecutor
    ) : this(12) {
        this.first = processor
        this.second = workTaskExecutor
    }

    constructor(
        app: AppInstance,
        installations: InstallationIds,
        fetchHandler: FetchHandler,
        activeCache: ConfigCache,
        context: Context,
        namespace: String,
        metadata: MetadataStore,
        executor: ScheduledExecutorService
    ) : this(4) {
        // This exact set object is handed to the client below, so `flushIfNotEmpty` checks the
        // same set the client holds.
        val listeners: LinkedHashSet<Any?> =
            LinkedHashSet<Any?>()
        this.first = listeners
        val client: Any? = RealtimeClient(
            app, installations, fetchHandler, activeCache, context,
            namespace, listeners, metadata, executor
        )
        this.second = client
    }

    constructor(context: Context?, kind: Int) : this(kind) {
        // The slot layout depends on kind: 17 keeps the context in `second` for `cacheDirectory`.
        // 20 needs a non-null context and throws on null. Any other kind puts the context in
        // `first` and leaves `second` null, which makes `get` build its backend map on first use.
        when (kind) {
            17 -> {
                this.first = null
                this.second = context
            }

            20 -> {
                this.first = ArrayList<Any?>()
                this.second = context!!.getApplicationContext()
            }

            else -> {
                this.second = null
                this.first = context
            }
        }
    }

    constructor(imageView: ImageView) : this(3) {
        val ids: IntArray = intArrayOf(2131230871, 2131230870)
        this.first = imageView
        // The capacity of (2 / 0.75) + 1 = 3 keeps both entries within the default load factor, so
        // the map never resizes.
        this.second = HashMap<Int, AnimatedVectorDrawable>(
            (2 / 0.75f).toInt() + 1
        )
        var index: Int = 0
        while (index < 2) {
            val id: Int = ids[index]
            @Suppress("UNCHECKED_CAST")
            val map: HashMap<Int, AnimatedVectorDrawable> =
                second as HashMap<Int, AnimatedVectorDrawable>
            val resources: Resources? =
                (first as ImageView).getResources()
            val theme: Resources.Theme? =
                (first as ImageView).getContext().getTheme()
            // Each id is resolved against the view's own resources and theme, so the drawables
            // match the context the view was inflated in.
            val drawable: Drawable? = ResourceHelper.getDrawable(resources, id, theme)
            val animated: AnimatedVectorDrawable? =
                drawable as? AnimatedVectorDrawable
            // A missing or non-animated drawable is reported through `CastErrors`, and then
            // construction aborts with an exception, so no half-filled map survives.
            if (animated == null) {
                CastErrors.unexpectedType(AnimatedVectorDrawable::class.java, drawable)
                throw NullPointerException()
            }
            map[id] = animated
            index++
        }
    }

    /**
     * Kind 10 reuses one `Rect` across calls to `onApplyInsets` instead of allocating one per
     * dispatch.
     */
    constructor(pager: PagerView?) : this(10) {
        this.second = pager
        this.first = Rect()
    }

    /**
     * The wrapped callback in `first` is told first, and then the `j_2` object in `second` is
     * updated step by step.
     */
    override fun onDestroyActionMode(mode: ActionModeHandle?) {
        (this.first as ActionModeCallback).onDestroyActionMode(mode)
        val delegate: j_2 = this.second as j_2
        if (delegate.w != null) {
            delegate.l.getDecorView().removeCallbacks(delegate.x)
        }
        // Any animator already held in `delegate.y` is cancelled before the new alpha-to-zero
        // animator replaces it, so only one animator is ever stored there.
        if (delegate.v != null) {
            val running: ViewAnimator? = delegate.y
            if (running != null) {
                running.cancel()
            }
            val animator: ViewAnimator =
                ViewSupport.animate(delegate.v)
            animator.alpha(0.0f)
            delegate.y = animator
            animator.setListener(Y(this, 2))
        }
        val callback: androidx.appcompat.app.N_2? = delegate.n
        if (callback != null) {
            callback.onSupportActionModeFinished(delegate.u)
        }
        // `delegate.u` is passed to `delegate.n` and only cleared afterwards, so the callback
        // still receives the finishing value.
        delegate.u = null
        val group: ViewGroup = delegate.A
        InsetsRequester.requestApplyInsets(group)
        delegate.N()
    }

    /**
     * Kind 6 only: each listener and its executor are wrapped together and registered with the
     * deferred value in `first`.
     */
    override fun onEventReceived(executor: EventExecutor?, listener: TokenListener?) {
        val callback = Callback(executor, listener)
        (first as DeferredValue).whenAvailable(callback)
    }

    /**
     * Insets are requested on `delegate.A` before the wrapped callback prepares the mode.
     */
    override fun onPrepareActionMode(mode: ActionModeHandle?, menu: Menu?): Boolean {
        val group: ViewGroup = (second as j_2).A
        InsetsRequester.requestApplyInsets(group)
        return (first as ActionModeCallback).onPrepareActionMode(mode, menu)
    }

    /**
     * The pager applies the insets to itself first, and a consumed result is returned untouched
     * without visiting the children.
     */
    override fun onApplyInsets(view: View?, insets: ViewInsets?): ViewInsets? {
        val applied: ViewInsets = ViewSupport.onApplyWindowInsets(view, insets)
        if (applied.impl.isConsumed()) {
            return applied
        }
        val left: Int = applied.getLeft()
        val rect: Rect = this.first as Rect
        // The rect starts at the pager's own insets, so a child can lower a side but never raise
        // it above this value.
        rect.left = left
        rect.top = applied.getTop()
        rect.right = applied.getRight()
        rect.bottom = applied.getBottom()
        val pager: ViewGroup = this.second as PagerView
        val childCount: Int = pager.getChildCount()
        var index: Int = 0
        while (index < childCount) {
            // Every child receives the same pager-level insets, not the value narrowed so far. For
            // example, with a pager left inset of 48 and children reporting 48 and 0, `rect.left`
            // ends at 0.
            val childInsets: ViewInsets = ViewSupport.dispatchApplyWindowInsets(pager.getChildAt(index), applied)
            rect.left = Math.min(childInsets.getLeft(), rect.left)
            rect.top = Math.min(childInsets.getTop(), rect.top)
            rect.right = Math.min(childInsets.getRight(), rect.right)
            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom)
            index += 1
        }

        // The result keeps the smallest value per side across the pager and all its children.
        return applied.replace(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Kind 6 only: the current reference value is passed to `TypeChecks.check`, and then success
     * is always reported with a null token, whatever `refresh` is.
     */
    override fun getToken(refresh: Boolean, callback: TokenCallback) {
        TypeChecks.check((second as AtomicReference<*>).get())
        callback.onSuccess(null)
    }

    /**
     * A null `second` means the property was never assigned, so reading it throws instead of
     * returning null.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any {
        return second
            ?: throw UninitializedPropertyAccessException("lateinit property value has not been initialized")
    }

    /**
     * The new value is stored before the observer in `first` runs, so the observer sees it in
     * place; on the first assignment `oldValue` is null.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any) {
        val oldValue = second
        second = value
        @Suppress("UNCHECKED_CAST")
        (first as (Any?, Any?) -> Unit).invoke(oldValue, value)
    }

    /**
     * Synchronized on this instance, so checking the listener set and connecting form one step; an
     * empty set means no connection is started.
     */
    @Synchronized
    fun flushIfNotEmpty() {
        if (!(first as LinkedHashSet<*>).isEmpty()) {
            (second as RealtimeClient).connect(0L)
        }
    }

    /**
     * Maps a backend name to a new factory instance. The name-to-class map is built once from the
     * discovery service's meta-data and cached in `second`, and an empty map is cached the same
     * way, so the package scan runs at most once.
     */
    fun get(name: String?): CctBackendFactory? {
        if (second as Map<*, *>? == null) {
            val context = first as Context
            var metaData: BaseBundle?
            try {
                val packageManager: PackageManager? = context.getPackageManager()
                if (packageManager != null) {
                    // Flag 128 is `PackageManager.GET_META_DATA`; without it the returned
                    // `ServiceInfo` carries no `metaData`.
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), 128
                    )
                    metaData = if (serviceInfo != null) serviceInfo.metaData else null
                } else {
                    metaData = null
                }
            } catch (e: PackageManager.NameNotFoundException) {
                metaData = null
            }
            val backends: Map<String, String>
            if (metaData == null) {
                backends = Collections.emptyMap()
            } else {
                val found = HashMap<String, String>()
                for (key in metaData.keySet()) {
                    val value = metaData.get(key)
                    // Keys look like "backend:<name>" with a comma-separated list of transport names.
                    if (value is String && key.startsWith("backend:")) {
                        val names = value.split(",")
                        for (entry in names) {
                            // Trimming and the empty check drop gaps from inputs such as "a,,b" or
                            // a trailing comma.
                            val trimmed = entry.trim { it <= ' ' }
                            if (trimmed.isNotEmpty()) {
                                // Each listed name maps to the key's suffix after the
                                // eight-character "backend:" prefix. For example, key
                                // "backend:p.Q" with value "x, y" gives {x=p.Q, y=p.Q}.
                                found[trimmed] = key.substring(8)
                            }
                        }
                    }
                }
                backends = found
            }
            second = backends
        }
        // An unknown name returns null before any reflection is attempted.
        val className = (second as Map<*, *>)[name] as String? ?: return null
        try {
            // The class needs a public no-argument constructor; `asSubclass` throws
            // `ClassCastException`, which is not caught here, if the class is not a
            // `CctBackendFactory`.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            StringBuilder("Class ").append(className).append(" is not found.")
        } catch (e: IllegalAccessException) {
            StringBuilder("Could not instantiate ").append(className).append(".")
        } catch (e: InstantiationException) {
            StringBuilder("Could not instantiate ").append(className).append(".")
        } catch (e: NoSuchMethodException) {
            "Could not instantiate " + className
        } catch (e: InvocationTargetException) {
            "Could not instantiate " + className
        }
        // Every caught reflection failure falls through to this null result.
        return null
    }

    /**
     * Builds the "volley" path under the app cache directory once and caches it in `first`;
     * nothing here creates the directory on disk.
     */
    fun cacheDirectory(): File {
        if (first as File? == null) {
            first = File((second as Context).getCacheDir(), "volley")
        }
        return first as File
    }

    /**
     * Builds one `Rollout` per metadata entry. The parameter value comes from the active cache in
     * `first` and falls back to the defaults cache in `second`. Any `JSONException` aborts the
     * whole snapshot as a `FirebaseRemoteConfigClientException`.
     */
    @Throws(FirebaseRemoteConfigClientException::class)
    fun buildRolloutsState(container: ConfigSnapshot): RolloutsSnapshot {
        val metadata: JSONArray = container.rolloutMetadata
        val templateVersion: Long = container.templateVersion
        val rollouts = HashSet<Rollout>()
        var index = 0
        while (index < metadata.length()) {
            try {
                val rollout: JSONObject = metadata.getJSONObject(index)
                val rolloutId: String? = rollout.getString("rolloutId")
                val keys: JSONArray = rollout.getJSONArray("affectedParameterKeys")
                if (keys.length() > 1) {
                    String.format(
                        "Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                        rolloutId, keys
                    )
                }
                // Only the first affected key is used; an empty key array yields "" through
                // `optString`, rather than an exception.
                val parameterKey: String? = keys.optString(0, "")
                val active: ConfigSnapshot? = (first as ConfigCache).getCached()
                var fallback: String? = null
                var value: String?
                if (active != null) {
                    value = try {
                        // A key absent from the active configs throws `JSONException`, which is
                        // mapped to null here so the defaults are consulted.
                        active.configs.getString(parameterKey)
                    } catch (e: JSONException) {
                        null
                    }
                } else {
                    value = null
                }
                // Fall back to the default config, then to an empty value.
                if (value == null) {
                    val defaults: ConfigSnapshot? = (second as ConfigCache).getCached()
                    if (defaults != null) {
                        try {
                            fallback = defaults.configs.getString(parameterKey)
                        } catch (e: JSONException) {
                        }
                    }
                    value = if (fallback != null) fallback else ""
                }
                val builder = RolloutBuilder()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                builder.rolloutId = rolloutId
                val variantId: String? = rollout.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                builder.variantId = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                builder.parameterKey = parameterKey
                builder.parameterValue = value
                // Every rollout carries the template version of the container it came from.
                builder.templateVersion = templateVersion
                builder.setFlags = (builder.setFlags.toInt() or 1).toByte()
                rollouts.add(builder.build())
                index++
            } catch (e: JSONException) {
                throw FirebaseRemoteConfigClientException(
                    "Exception parsing rollouts metadata to create RolloutsState.",
                    e
                )
            }
        }
        return RolloutsSnapshot(rollouts)
    }

    override fun onActionItemClicked(mode: ActionModeHandle?, menuItem: MenuItem?): Boolean {
        return (first as ActionModeCallback).onActionItemClicked(mode, menuItem)
    }

    /**
     * Returns the node only when the cached data in `second` is marked complete, and null
     * otherwise.
     */
    fun getUserInfo(): DataNode? {
        val cached = second as CachedNode
        return if (cached.complete) (cached.sorted as SortedNode).node else null
    }

    /**
     * Lists work specs that name `id` as a prerequisite. A null id binds SQL NULL, and
     * `prerequisite_id = NULL` never matches, so the list comes back empty.
     */
    fun getDependentWorkIds(id: String?): ArrayList<String?> {
        val statement = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        if (id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, id)
        }
        val database = first as WorkDatabase
        database.a()
        val cursor: Cursor = DbQueries.query(database, statement, false)
        val ids: ArrayList<String?>
        try {
            // The cursor's row count sizes the list so it does not grow while filling.
            ids = ArrayList(cursor.getCount())
            while (cursor.moveToNext()) {
                ids.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        } finally {
            cursor.close()
            statement.release()
        }
        return ids
    }

    /**
     * `task.result` is treated as the sign-in URI. A Custom Tabs service is preferred, then a
     * plain browser intent, and when nothing handles ACTION_VIEW, the activity and id are passed
     * to `zzacl.zzb`.
     */
    override fun onComplete(task: Task<Any?>) {
        val viewIntent = Intent(Intent.ACTION_VIEW)
        val activity = this.first as GenericIdpActivity
        val resolveActivity = activity.packageManager.resolveActivity(viewIntent, 0)
        val applicationId = this.second as String?
        if (resolveActivity != null) {
            val queryIntentServices: List<ResolveInfo>? =
                activity.packageManager
                    .queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
            if (queryIntentServices != null && queryIntentServices.isNotEmpty()) {
                val builder = CustomTabsBuilder(6, false)
                val tabs = builder.build()
                tabs.launchUrl(activity, task.result as Uri?)
                return
            }
            val intent2 = Intent(Intent.ACTION_VIEW, task.result as Uri?)
            // The application id extra goes with the browser intent, and NO_HISTORY together with
            // NEW_TASK keep the page out of the back stack in its own task.
            intent2.putExtra("com.android.browser.application_id", applicationId)
            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent2)
            return
        }
        zzacl.zzb(activity, applicationId)
    }

    /**
     * True when no prerequisite of `id` has a state other than 2. For example, an id with no
     * dependency rows gives COUNT(*) = 0, the query returns 1, and the result is true.
     */
    fun hasCompletedAllPrerequisites(id: String?): Boolean {
        val statement = SqlQuery.acquire(
            1,
            "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)"
        )
        if (id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, id)
        }
        val database = first as WorkDatabase
        database.a()
        val cursor: Cursor = DbQueries.query(database, statement, false)
        try {
            // An aggregate query always returns one row, so the false branch is only a guard
            // against an empty cursor.
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Menu creation is forwarded unchanged to the wrapped callback.
     */
    override fun onCreateActionMode(mode: ActionModeHandle?, menu: MenuModel): Boolean {
        return (first as ActionModeCallback).onCreateActionMode(mode, menu)
    }

    /**
     * The single `Intent` in `first` is reused and its data replaced on each call; the optional
     * start options come from `second`.
     */
    fun launchUrl(context: Context?, uri: Uri?) {
        val intent = first as Intent
        intent.setData(uri)
        ContextHelper.startActivity(context, intent, second as Bundle?)
    }

    fun onTypefaceResult(result: TypefaceResult) {
        val resultCode = result.resultCode
        val handler = second as Handler
        val callback = first as FontCallback
        // Result code 0 delivers the typeface and any other code delivers that code as a failure;
        // both are posted, so the callback runs on the handler's thread.
        if (resultCode == 0) {
            handler.post(com.google.common.util.concurrent.C_2(7, callback, result.typeface))
        } else {
            handler.post(FailureNotifier(callback, resultCode, 0))
        }
    }

    /**
     * The lock is released before the channel is closed; if releasing throws `IOException`, the
     * close is skipped and the error is dropped.
     */
    fun release() {
        try {
            (second as FileLock).release()
            (first as FileChannel).close()
        } catch (e: IOException) {
        }
    }

    /**
     * The previous step's result is cast to `Boolean?` and handed to a `ResultTask` scheduled on
     * the owner's runner; the task that comes back is the continuation's result.
     */
    override fun then(o: Any?): Task<Any?> {
        val bool = o as Boolean?
        return (second as TaskOwner).runner.schedule(
            ResultTask(0, this, bool)
        )
    }

    /**
     * Only kind 8 prints its slots as lower and upper bounds; every other kind uses the default
     * `Object` string.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> "Bounds{lower=${first} upper=${second}}"
            else -> super.toString()
        }
    }

    /**
     * The id must be one of the two loaded by the ImageView constructor, or an
     * `IllegalArgumentException` is thrown; the drawable is set before `start` so the animation
     * runs on the visible image.
     */
    fun showDrawable(id: Int) {
        val drawable = (second as HashMap<*, *>)[id] as AnimatedVectorDrawable?
        if (drawable == null) {
            throw IllegalArgumentException(androidx.recyclerview.widget.I_2.g(id, "No drawable for id: "))
        }
        (first as ImageView).setImageDrawable(drawable)
        drawable.start()
    }

    /**
     * The stop request is queued on the task executor rather than run on the caller's thread.
     */
    fun stopWork(workSpecId: WorkToken, reason: Int) {
        val task = StopWorkTask(first as WorkProcessor, workSpecId, false, reason)
        ((second as WorkTaskExecutor) as TaskRunner).execute(task)
    }

    /**
     * Returns a new kind-11 instance holding a fresh event node in `first` and this instance's
     * `second` unchanged; this instance itself is not modified.
     */
    fun withEventNode(node: SortedNode?, complete: Boolean, filtered: Boolean): TypedDelegate {
        return TypedDelegate(11, CachedNode(node, complete, filtered), second as CachedNode, false)
    }

    /**
     * Restores a user from stored JSON; a missing required key, or an empty `userInfos` array,
     * yields null. Each of the four caught exception types ends in one logged report and a null
     * result.
     */
    fun fromJson(json: JSONObject): zzac? {
        val error: Exception = try {
            val cachedTokenState = json.getString("cachedTokenState")
            val applicationName = json.getString("applicationName")
            val anonymous = json.getBoolean("anonymous")
            var version = "2"
            val storedVersion: String? = json.getString("version")
            if (storedVersion != null) {
                version = storedVersion
            }
            val userInfos = json.getJSONArray("userInfos")
            val length = userInfos.length()
            if (length == 0) {
                return null
            }
            val infos = ArrayList<zzy>(length)
            for (index in 0 until length) {
                infos.add(zzy.b2(userInfos.getString(index)))
            }
            val app = AppInstance.getInstance(applicationName)
            val user = zzac(app, infos)
            // A cached token state is applied only when it is non-empty.
            if (!TextUtils.isEmpty(cachedTokenState)) {
                user.l2(zzafm.zzb(cachedTokenState))
            }
            if (!anonymous) {
                user.h = false
            }
            user.g = version
            if (json.has("userMetadata")) {
                val metadata: zzae? = zzae.a(json.getJSONObject("userMetadata"))
                if (metadata != null) {
                    user.i = metadata
                }
            }
            if (json.has("userMultiFactorInfo")) {
                val factorArray: JSONArray? = json.getJSONArray("userMultiFactorInfo")
                if (factorArray != null) {
                    val factors = ArrayList<MultiFactorInfo?>()
                    for (index in 0 until factorArray.length()) {
                        val factorJson = factorArray.getString(index)
                        val factorObject = JSONObject(factorJson)
                        val factorId = factorObject.optString("factorIdKey")
                        // Factors with an unrecognised `factorIdKey` are kept as null entries, so
                        // the list stays aligned with the JSON array.
                        factors.add(
                            if ("phone" == factorId) PhoneMultiFactorInfo.d2(factorObject)
                            else if (factorId == "totp") TotpMultiFactorInfo.d2(factorObject) else null
                        )
                    }
                    user.p2(factors)
                }
            }
            if (json.has("passkeyInfo")) {
                val passkeyArray: JSONArray? = json.getJSONArray("passkeyInfo")
                if (passkeyArray != null) {
                    val passkeys = ArrayList<zzaft>()
                    for (index in 0 until passkeyArray.length()) {
                        val passkeyJson = passkeyArray.getString(index)
                        passkeys.add(zzaft.zza(JSONObject(passkeyJson)))
                    }
                    user.m = passkeys
                    return user
                }
            }
            return user
        } catch (e: JSONException) {
            e
        } catch (e: ArrayIndexOutOfBoundsException) {
            e
        } catch (e: IllegalArgumentException) {
            e
        } catch (e: zzxy) {
            e
        }
        // `Log.wtf` takes the logger's value as its tag and records the caught exception.
        Log.wtf((second as Logger).Ɋ, error)
        return null
    }

    /**
     * A null code means the write succeeded, which leaves `error` null; in both cases the outcome
     * is logged and then the write is acknowledged with its id and path.
     */
    override fun onWriteCompleted(code: String?, message: String?) {
        val error: DbError? =
            if (code != null) DbError.fromCode(code, message) else null
        val write = first as PendingWrite
        val path = write.path
        val repo = second as DbRepo
        DbRepo.logWriteFailure(repo, "Persisted write", path, error)
        DbRepo.ackWrite(repo, write.writeId, write.path, error)
    }

    companion object {
        // Takes an exclusive lock on the id-generation lock file; returns null when it cannot be acquired.
        @JvmStatic
        fun acquire(context: Context): TypedDelegate? {
            // These are kept outside the `try` so that the cleanup below can undo a partial
            // acquisition.
            var lock: FileLock? = null
            var channel: FileChannel? = null
            try {
                val file = File(context.getFilesDir(), "generatefid.lock")
                channel = RandomAccessFile(file, "rw").getChannel()
                // `lock()` blocks until the exclusive lock is granted, and it throws
                // `OverlappingFileLockException` if this process already holds an overlapping
                // lock.
                lock = channel.lock()
                // The channel goes in `first` and the lock in `second`, the slots that `release`
                // reads.
                return TypedDelegate(21, channel, lock, false)
            } catch (e: IOException) {
            } catch (e: Error) {
            } catch (e: OverlappingFileLockException) {
            }
            // This cleanup runs only after a failure, because success has already returned; it
            // releases and closes whatever was obtained and ignores further errors.
            if (lock != null) {
                try {
                    lock.release()
                } catch (e: IOException) {
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (e: IOException) {
                }
            }
            return null
        }
    }
}
