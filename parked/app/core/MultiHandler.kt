/*
 * A single class fills many unrelated roles, such as task completion bookkeeping, stack trace
 * trimming, Crashlytics request setup, snapshot hashing, trigger retry handling, Recaptcha client
 * setup, a keyed work cache, billing logging and socket writes. Each constructor sets `kind` and
 * fills the two untyped slots `primary` and `secondary` with the objects that role needs. The
 * methods cast those slots to the types they expect, so a method only works on an instance built
 * by the matching constructor; otherwise the cast throws ClassCastException. Instances keep no
 * state beyond the two slots and whatever the held objects share.
 */
package app.core

import adapters.ListenerAdapter
import analytics.AnalyticsListener
import app.timestamps.AppInstance
import billingconfig.BillingConfig
import collectionutil.CollectionUtils
import app.core2.CoreHelpers
import crashdata.AppInfo
import crashdata.AppSettings
import crashdata.ColorHolder
import crashreport.InstallationIdProvider
import crashreport.TaskBridge
import app.background.TaskCallable
import database.DataKey
import app.task.DatabaseReference
import com.google.firebase.database.DataSnapshot
import dbcore.DatabaseConfig
import dbcore.EventSink
import dbcore.EventSource
import drawer.AbstractDrawerItem
import encoding.Encoding
import extensions.SelectExtension
import helpers.RecaptchaHelper
import items.ItemInfo
import app.adapter.hooks.ItemPredicate
import common.ErrorMessages
import network.UiMessage
import providers.ContextProvider
import snapshot.ChildName
import snapshot.HashVisitor
import snapshot.Node
import snapshot.NodeHasher
import snapshot.ParentNode
import snapshot.SessionStore
import snapshot.ValueNode
import socket.EventWriter
import stacktrace.PathListener
import tasks.TaskTracker
import textwatch.ChangeWatcherFactory
import textwatch.WatcherListener
import tracking.TaskRegistry
import transport.TransportFactory
import verification.AppUpdateHolder
import websocket.ConnectionCallback
import websocket.WebSocketClient
import workcache.CacheEntry
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import androidx.work.impl.WorkDatabase
import com.android.billingclient.api.X_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzac
import com.google.android.gms.internal.firebase_auth_api.zzafn
import com.google.android.gms.internal.firebase_auth_api.zzah
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.internal.play_billing.zzga
import com.google.android.gms.internal.play_billing.zzge
import com.google.android.gms.internal.play_billing.zzgu
import com.google.android.gms.internal.play_billing.zzhe
import com.google.android.gms.measurement.internal.n_2
import com.google.android.gms.measurement.internal.zzbj
import com.google.android.gms.measurement.internal.zzgi
import com.google.android.gms.measurement.internal.zzhw
import com.google.android.gms.measurement.internal.zzjk
import com.google.android.gms.measurement.internal.zznk
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.internal.zzbr
import com.google.firebase.database.tubesock.WebSocketException
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class MultiHandler : SuccessContinuation<Any?, Any?>, PathListener, ConnectionCallback, OnCompleteListener<Any?>, X_2,
    ContextProvider, ItemPredicate, Continuation<Any?, Any?> {
    /**
     * Role selector fixed at construction; `onComplete` and `toString` branch on it, and every
     * other method assumes the value set by its own constructor.
     */
    @JvmField
    val kind: Int
    /**
     * First role slot, such as a lock object, socket, tracker, tenant string or executor, cast by
     * each method.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second role slot, holding the partner object for the role, such as a map, client, adapter or
     * listener.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Drops the completion source from the tracker's pending set under the tracker's own lock, so
     * it can't race with code that adds entries under that lock.
     */
    private fun removeCompletedTask(task: Task<Any?>) {
        val tracker = primary as TaskTracker
        val source = secondary as TaskCompletionSource<*>
        synchronized(tracker.lock) {
            tracker.pending.remove(source)
        }
    }

    /**
     * Runs once the task finishes, whatever its outcome; kind 14 holds a `TaskTracker` and every
     * other kind is read as a `TaskRegistry`, and both remove the same stored source.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            14 -> {
                removeCompletedTask(task)
            }

            else -> {
                val registry = primary as TaskRegistry
                val source = secondary as TaskCompletionSource<*>
                synchronized(registry.lock) { registry.pending.remove<TaskCompletionSource<*>>(source) }
            }
        }
    }

    constructor(database: WorkDatabase) {
        this.kind = 0
        this.primary = database
        this.secondary = DownloadErrorInfo(database, 3)
    }

    /**
     * Frames at or under 1024 come back untouched. Otherwise the strategies in `primary` are tried
     * in order, stopping once a result fits, and the `ColorHolder` trims anything still too long.
     */
    override fun trimStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= 1024) {
            return elements
        }
        var trimmed = elements
        val strategies = primary as Array<PathListener>
        for (strategy in strategies) {
            if (trimmed.size <= 1024) {
                break
            }
            trimmed = strategy.trimStackTrace(elements)
        }
        return if (trimmed.size > 1024) (secondary as ColorHolder).trimStackTrace(trimmed) else trimmed
    }

    /**
     * Kind 4: `primary` holds the ordered trimming strategies and `secondary` holds the
     * last-resort trimmer.
     */
    constructor(strategies: Array<PathListener>) {
        this.kind = 4
        this.primary = strategies
        this.secondary = ColorHolder(2)
    }

    /**
     * Selects the item when it is in the target set. Always returns false, so the caller never
     * treats any item as a match.
     */
    override fun filter(lastParentAdapter: ItemInfo, item: AbstractDrawerItem, i: Int): Boolean {
        if ((secondary as Set<*>).contains(item)) {
            (primary as SelectExtension).select(item, i, null)
        }

        return false
    }

    companion object {
        @JvmField
        var instance: MultiHandler? = null

        /**
         * Sets the Crashlytics request headers from the app info. `put` skips null values, so a
         * field that is null leaves its header out instead of sending an empty one.
         */
        @JvmStatic
        fun addCrashlyticsHeaders(request: ThirdPage, appInfo: AppInfo) {
            put(request, "X-CRASHLYTICS-GOOGLE-APP-ID", appInfo.appId)
            put(request, "X-CRASHLYTICS-API-CLIENT-TYPE", "android")
            put(request, "X-CRASHLYTICS-API-CLIENT-VERSION", "19.0.3")
            put(request, "Accept", "application/json")
            put(request, "X-CRASHLYTICS-DEVICE-MODEL", appInfo.deviceModel)
            put(request, "X-CRASHLYTICS-OS-BUILD-VERSION", appInfo.osBuildVersion)
            put(request, "X-CRASHLYTICS-OS-DISPLAY-VERSION", appInfo.osDisplayVersion)
            put(
                request,
                "X-CRASHLYTICS-INSTALLATION-ID",
                (appInfo.installationIdProvider as InstallationIdProvider).get().installationId
            )
        }

        /**
         * Writes into the request's header map only when the value is non-null; a repeated key
         * replaces the earlier value.
         */
        @JvmStatic
        fun put(request: ThirdPage, key: String, value: String?) {
            if (value != null) {
                (request.headers as HashMap<String, String>)[key] = value
            }
        }

        /**
         * `instance` is added only when the instance id is neither null nor empty, so the other
         * three keys are always present and this one may be absent.
         */
        @JvmStatic
        fun buildReportParams(appInfo: AppInfo): HashMap<String, String> {
            val hashMap = HashMap<String, String>()
            hashMap["build_version"] = appInfo.buildVersion
            hashMap["display_version"] = appInfo.displayVersion
            hashMap["source"] = appInfo.source.toString()
            val str = appInfo.instanceId
            if (!TextUtils.isEmpty(str)) {
                hashMap["instance"] = str
            }
            return hashMap
        }

        /**
         * A leaf appends its value to the hash builder. An empty node throws. A parent visits its
         * children through `HashVisitor`, which calls back into the hasher for each one.
         */
        @JvmStatic
        fun updateNodeHash(node: Node, hasher: NodeHasher) {
            if (node.isLeaf) {
                val leaf = node as ValueNode
                hasher.prepare()
                hasher.current = hasher.next
                hasher.hashBuilder.append(leaf.leafValue(2))
                hasher.dirty = true
                val config = hasher.config
                config.javaClass
                // Flushes once the builder is longer than the configured threshold, but only when
                // the next child is empty or isn't named `ChildName.DEFAULT`. With a threshold of
                // 100 and a 120-character builder, a next child named DEFAULT still defers the
                // flush.
                if (hasher.hashBuilder.length > config.threshold && (hasher.childNode(hasher.next).isEmpty || !(hasher.childNode(
                        hasher.next
                    ).name() == ChildName.DEFAULT))
                ) {
                    hasher.flush()
                }
            } else if (node.isEmpty) {
                throw IllegalArgumentException("Can't calculate hash on empty node!")
            } else {
                if (node is ParentNode) {
                    (node as ParentNode).forEachChild(HashVisitor(hasher), true)
                    return
                }
                throw IllegalStateException("Expected children node, but got: $node")
            }
        }
    }

    /**
     * Only statuses 200 to 203 are parsed. Any other status, or a body that isn't valid JSON,
     * returns null, because the parse exception is swallowed.
     */
    fun parseJsonResponse(response: UiMessage): JSONObject? {
        Log.isLoggable("FirebaseCrashlytics", 2)
        val i = response.statusCode
        var jSONObject: JSONObject? = null
        if (i == 200 || i == 201 || i == 202 || i == 203) {
            val body = response.body
            try {
                jSONObject = JSONObject(body)
            } catch (exception: Exception) {
            }
        }
        return jSONObject
    }

    /**
     * Kind 15: if transport setup throws, the adapter is kept anyway with `flag` set, so the
     * logging methods still have an adapter to call.
     */
    constructor(with: Context, clientInfo: zzgu) {
        this.kind = 15
        val excAdapter = ListenerAdapter(7)
        try {
            TransportFactory.initialize(with)
            excAdapter.owner = TransportFactory.getInstance()
                .transport(BillingConfig.destination)
                .send<zzhe>(
                    "PLAY_BILLING_LIBRARY",
                    Encoding("proto"),
                    CoreHelpers(22)
                )
        } catch (e: Throwable) {
            excAdapter.flag = true
        }
        this.secondary = excAdapter
        this.primary = clientInfo
    }

    /**
     * Hands the error to the client's executor, so it is handled on that executor instead of on
     * the socket's calling thread.
     */
    fun onSocketError(e: WebSocketException) {
        (secondary as WebSocketClient).executor.execute(
            com.google.common.util.concurrent.C_2(
                10,
                this,
                e,
                false
            )
        )
    }

    /**
     * Sorts the failure into three outcomes: retriable, retry with backoff, or drop. The `zzbj.J0`
     * check must pass for any case but the default of backoff. When the `zzbj.L0` check fails, the
     * method only logs and stops.
     */
    fun handleRegistrationError(e: Throwable) {
        val registrar = secondary as zzjk
        registrar.l()
        registrar.h = false
        val service = registrar.Ɋ as zzhw
        if (!service.f.y(null, zzbj.L0)) {
            registrar.M()
            registrar.zzj().e.b("registerTriggerAsync failed with throwable", e)
            return
        }
        var i: Int
        if (service.f.y(null, zzbj.J0)) {
            val errorMessage = e.message
            registrar.l = false
            if (errorMessage != null) {
                // IllegalStateException, a "garbage collected" message or a
                // ServiceUnavailableException counts as retriable, and a message mentioning
                // "Background" also sets `l`. A SecurityException not ending in READ_DEVICE_CONFIG
                // is dropped.
                if (e is IllegalStateException || errorMessage.contains("garbage collected") || e.javaClass.simpleName == "ServiceUnavailableException") {
                    if (errorMessage.contains("Background")) {
                        registrar.l = true
                    }
                    i = 1
                } else {
                    i = if (e is SecurityException && !errorMessage.endsWith("READ_DEVICE_CONFIG")) {
                        3
                    } else {
                        2
                    }
                }
            } else {
                i = 2
            }
        } else {
            i = 2
        }
        // Maps 1, 2 and 3 to outcomes 0, 1 and 2, so 0 means retriable, 1 means backoff and 2
        // means drop.
        val outcome = i - 1
        val trigger = primary as zznk
        if (outcome != 0) {
            if (outcome != 1) {
                // Drop: the trigger is written into the stored array under its `c` value, the
                // counter is reset to 1 and nothing is queued again.
                if (outcome == 2) {
                    val logger = registrar.zzj()
                    val appId = zzgi.p(service.i().s())
                    logger.e.Ɋ(appId, "registerTriggerAsync failed. Dropping URI. App ID, Throwable", e)
                    val array = registrar.j().w()
                    array.put(trigger.c, trigger.b)
                    registrar.j().p(array)
                    registrar.i = 1
                    registrar.M()
                }
                return
            }
            // Backoff: the trigger is queued again. The counter `i` is logged as the delay in
            // seconds, passed times 1000 to the scheduler, then doubled, giving delays of 1, 2, 4,
            // 8, 16 and 32 seconds. At 64 the next failure resets it to 1 and schedules nothing.
            registrar.H().add(trigger)
            if (registrar.i > 32) {
                registrar.i = 1
                val logger = registrar.zzj()
                val appId = zzgi.p(service.i().s())
                val throwableText = zzgi.p(e.toString())
                logger.h.Ɋ(appId, "registerTriggerAsync failed. May try later. App ID, throwable", throwableText)
                return
            }
            val logger = registrar.zzj()
            val appId = zzgi.p(service.i().s())
            val delay = zzgi.p(registrar.i.toString())
            val throwableText = zzgi.p(e.toString())
            logger.h.c("registerTriggerAsync failed. App ID, delay in seconds, throwable", appId, delay, throwableText)
            val delaySeconds = registrar.i
            // The scheduler is created on first use and reused after that.
            if (registrar.j == null) {
                registrar.j = n_2(registrar, service, 0)
            }
            registrar.j.a(delaySeconds * 1000)
            registrar.i = registrar.i shl 1
            return
        }
        // Retriable: the trigger is queued again with the counter reset to 1, and no delayed run
        // is scheduled.
        val logger = registrar.zzj()
        val appId = zzgi.p(service.i().s())
        val throwableText = zzgi.p(e.toString())
        logger.h.Ɋ(appId, "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable", throwableText)
        registrar.i = 1
        registrar.H().add(trigger)
    }

    /**
     * Kind-only instance with both slots empty; the flag has no effect.
     */
    constructor(i: Int, z: Boolean) {
        this.kind = i
        this.primary = null
        this.secondary = null
    }

    constructor(i: Int, secondaryValue: Any?, primaryValue: Any?) {
        this.kind = i
        this.secondary = secondaryValue
        this.primary = primaryValue
    }

    constructor(i: Int, primaryValue: Any?, secondaryValue: Any?, z: Boolean) {
        this.kind = i
        this.primary = primaryValue
        this.secondary = secondaryValue
    }

    /**
     * Events with no "name" are ignored and missing params become an empty Bundle. Params whose
     * "_o" is "clx" go to the `primary` listener, all others go to `secondary`, and a null
     * listener drops the event.
     */
    fun dispatchAnalyticsEvent(i: Int, bundle: Bundle) {
        val locale = Locale.US
        bundle.toString()
        Log.isLoggable("FirebaseCrashlytics", 2)
        val string = bundle.getString("name")
        if (string != null) {
            var params = bundle.getBundle("params")
            if (params == null) {
                params = Bundle()
            }
            val listener: AnalyticsListener?
            if ("clx" == params.getString("_o")) {
                listener = primary as AnalyticsListener?
            } else {
                listener = secondary as AnalyticsListener?
            }
            if (listener != null) {
                listener.onEvent(params, string)
            }
        }
    }

    /**
     * A failed task becomes a failed task carrying its message. An empty key fails with the tenant
     * id from `primary`. A key that splits on '/' into exactly four parts yields the fourth as
     * site key, so "a/b/c/d" gives "d", and any other shape fails.
     */
    override fun then(task: Task<Any?>): Any? {
        var siteKey: String?
        if (!task.isSuccessful) {
            val exception = task.exception
            Preconditions.checkNotNull(exception)
            val message = exception!!.message
            Preconditions.checkNotNull(message)
            return Tasks.forException<com.google.android.play.core.appupdate.I_2>(
                zzbr(
                    message
                )
            )
        }
        val result = task.result as zzafn
        val recaptchaKey = result.zza()
        if (zzah.zzc(recaptchaKey)) {
            return Tasks.forException<zzafn>(
                zzbr(
                    ErrorMessages.concat(
                        "No Recaptcha Enterprise siteKey configured for tenant/project ",
                        primary as String?
                    )
                )
            )
        }
        val list = zzac.zza('/').zza(recaptchaKey as CharSequence)
        if (list.size != 4) {
            siteKey = null
        } else {
            siteKey = list[3]
        }
        if (TextUtils.isEmpty(siteKey)) {
            return Tasks.forException<Any>(Exception(ErrorMessages.concat("Invalid siteKey format ", recaptchaKey)))
        }
        Log.isLoggable("RecaptchaHandler", 4)
        val holder: AppUpdateHolder = secondary as AppUpdateHolder
        holder.result = result
        val helper = holder.helper as RecaptchaHelper
        val appInstance = holder.appInstance as AppInstance
        appInstance.initialize()
        val application = appInstance.app as Application
        helper.javaClass
        // The client task is stored under the tenant id, so a later call for the same tenant
        // replaces the earlier entry.
        val tasksClient: Task<RecaptchaTasksClient> = Recaptcha.getTasksClient(application, siteKey!!)
        (holder.clients as HashMap<String?, Task<RecaptchaTasksClient>?>)[primary as String?] = tasksClient
        return tasksClient
    }

    /**
     * Kind 12 requires one fewer post than hashes, so three hashes need two posts; any other count
     * throws before either list is stored.
     */
    constructor(posts: List<*>, hashes: List<*>) {
        this.kind = 12
        if (posts.size != hashes.size - 1) {
            throw IllegalArgumentException("Number of posts need to be n-1 for n hashes in CompoundHash")
        }
        this.primary = posts
        this.secondary = hashes
    }

    /**
     * Kind 21 attaches a watcher to the field and installs a shared editable factory on it. The
     * factory is created once under double-checked locking.
     */
    constructor(editText: EditText) {
        this.kind = 21
        this.primary = editText
        val watcher = WatcherListener(editText)
        this.secondary = watcher
        editText.addTextChangedListener(watcher)
        if (ChangeWatcherFactory.instance == null) {
            val lock: Any = ChangeWatcherFactory.lock
            synchronized(lock) {
                if (ChangeWatcherFactory.instance == null) {
                    val factory = ChangeWatcherFactory()
                    try {
                        // The class is looked up by reflection without initializing it. If the
                        // lookup fails, the factory is still installed, with `changeWatcherClass`
                        // left unset.
                        val method: Class<*> =
                            Class.forName("android.text.DynamicLayout\$ChangeWatcher",
                                false,
                                ChangeWatcherFactory::class.java.classLoader
                            )
                        ChangeWatcherFactory.changeWatcherClass = method
                    } catch (th: Throwable) {
                    }
                    ChangeWatcherFactory.instance = factory
                }
            }
        }
        editText.setEditableFactory(ChangeWatcherFactory.instance)
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 5 prints the key from `secondary` and the stored node's value; every other kind
            // uses the default text.
            5 -> "DataSnapshot { key = " + (secondary as DatabaseReference).key() +
                    ", value = " + (primary as SessionStore).node.getValue(true) + " }"

            else -> super.toString()
        }
    }

    /**
     * Kind 10: `primary` holds the event target and `secondary` holds a logger tagged
     * "EventRaiser".
     */
    constructor(config: DatabaseConfig) {
        this.kind = 10
        this.primary = config.eventTarget
        this.secondary = config.getLogger("EventRaiser")
    }

    /**
     * Cache methods need the kind 11 constructor: `primary` is the lock and `secondary` is the
     * map. A missing key gets a new entry, so repeated calls with the same key return the same
     * entry.
     */
    fun getOrCreateEntry(key: CacheCleaner): CacheEntry {
        val l: CacheEntry
        synchronized(this.primary!!) {
            val entries: LinkedHashMap<CacheCleaner, CacheEntry> =
                secondary as LinkedHashMap<CacheCleaner, CacheEntry>
            var remove: CacheEntry? = entries[key]
            if (remove == null) {
                remove = CacheEntry(key)
                entries[key] = remove
            }
            l = remove
        }
        return l
    }

    /**
     * Returns null when the key is absent.
     */
    fun removeEntry(id: CacheCleaner): CacheEntry? {
        val l: CacheEntry?
        synchronized(this.primary!!) {
            l = (secondary as LinkedHashMap<CacheCleaner, CacheEntry>).remove(id)
        }
        return l
    }

    /**
     * Matches are gathered first and removed in a second pass, so the map isn't changed while it
     * is being iterated. The result keeps the map's insertion order and is empty when nothing
     * matches.
     */
    fun removeByWorkSpecId(workSpecId: String): List<CacheEntry> {
        val list: List<CacheEntry>
        synchronized(this.primary!!) {
            val entries: LinkedHashMap<CacheCleaner, CacheEntry> =
                secondary as LinkedHashMap<CacheCleaner, CacheEntry>
            val map = LinkedHashMap<CacheCleaner, CacheEntry>()
            val entry = entries.entries.iterator()
            while (entry.hasNext()) {
                val entry2 = entry.next()
                if (entry2.key.workSpecId == workSpecId) {
                    map.put(entry2.key, entry2.value)
                }
            }
            val it = map.keys.iterator()
            while (it.hasNext()) {
                (secondary as LinkedHashMap<CacheCleaner, CacheEntry>).remove(it.next())
            }
            list = CollectionUtils.toList<CacheEntry>(map.values)
        }
        return list
    }

    fun hasEntry(key: CacheCleaner): Boolean {
        var containsKey: Boolean
        synchronized(this.primary!!) {
            containsKey = (secondary as LinkedHashMap<CacheCleaner, CacheEntry>).containsKey(key)
        }
        return containsKey
    }

    /**
     * Writes the string's bytes in the socket's charset with a leading byte of 1. Holding the
     * socket's lock keeps concurrent writes from interleaving.
     */
    fun writeString(s: String) {
        val socket = primary as EventWriter
        synchronized(socket) {
            socket.write(1.toByte(), s.toByteArray(EventWriter.charset))
        }
    }

    constructor(context: Context) {
        this.kind = 27
        this.primary = context
        this.secondary = null
    }

    /**
     * Kind 6 fails fast when no app is given. The app is initialized before its context is read
     * into `primary`.
     */
    constructor(app: AppInstance?) {
        this.kind = 6
        HashSet<Any>()
        this.secondary = app
        if (app == null) {
            throw RuntimeException("You need to call FirebaseApp.initializeApp() before using Firebase Database.")
        }
        app.initialize()
        this.primary = app.app
    }

    /**
     * Type 11 builds the cache's lock object and insertion-ordered map; any other type gets two
     * zeroed AtomicIntegers.
     */
    constructor(type: Int) {
        this.kind = type
        when (type) {
            11 -> {
                this.primary = Any()
                this.secondary = LinkedHashMap<Any, Any>()
            }

            else -> {
                this.primary = AtomicInteger()
                this.secondary = AtomicInteger()
            }
        }
    }

    /**
     * Kind 7 registers itself as the socket's handler, so socket callbacks arrive here and errors
     * are forwarded to the client's executor.
     */
    constructor(client: WebSocketClient, socket: EventWriter) {
        this.kind = 7
        this.secondary = client
        this.primary = socket
        socket.handler = this
    }

    /**
     * Kind 3 rejects a null url before storing either slot.
     */
    constructor(url: String?, helpers: CoreHelpers) {
        this.kind = 3
        if (url == null) {
            throw IllegalArgumentException("url must not be null.")
        } else {
            this.secondary = helpers
            this.primary = url
        }
    }

    /**
     * A null entry is ignored. Any failure while building or sending is logged and swallowed, so
     * logging never throws into billing code. Needs the kind 15 constructor.
     */
    fun logBillingEntry(entry: zzga?) {
        if (entry == null) {
            return
        }
        try {
            val builder = zzhe.zzy()
            builder.zzn(primary as zzgu)
            builder.zzl(entry)
            (secondary as ListenerAdapter).logRecord(builder.zzf() as zzhe)
        } catch (e: Throwable) {
            zzb.zzl("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Same flow as `logBillingEntry`, but it sets the detail field of the record instead.
     */
    fun logBillingDetail(detail: zzge?) {
        if (detail == null) {
            return
        }
        try {
            val builder = zzhe.zzy()
            builder.zzn(primary as zzgu)
            builder.zzm(detail)
            (secondary as ListenerAdapter).logRecord(builder.zzf() as zzhe)
        } catch (e: Throwable) {
            zzb.zzl("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * A null code sends a null key to the query. The query result is queued on the sink in a
     * single call.
     */
    override fun logEvent(errorCode: String?, errorMessage: String?) {
        val error = if (errorCode != null) DataKey.of(errorCode, errorMessage) else null
        val list = (primary as EventSource).query(error)
        (secondary as EventSink).queue.enqueue(list)
    }

    /**
     * Throws NullPointerException when the held value is null, instead of building the result with
     * a null argument.
     */
    override fun provide(): Any {
        val with = (primary as com.google.android.play.core.appupdate.F_2).a.Ɋ
        if (with != null) {
            val provided = (secondary as ContextProvider).provide()
            return com.google.android.play.core.appupdate.H_2(
                with,
                provided as com.google.android.play.core.appupdate.I_2
            )
        }
        throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    /**
     * Null settings finish at once with a null result. Otherwise pending reports are sent on the
     * executor in `primary`, and only then is the unsent-reports task completed; `trySetResult`
     * ignores a task that is already complete.
     */
    override fun then(o: Any?): Task<Any?> {
        if ((o as AppSettings?) == null) {
            return Tasks.forResult(null)
        }
        val callable = secondary as TaskCallable
        TaskBridge.prepare((((callable.source as DispatchRunnable).controller) as TaskBridge))
        val runnable = callable.source as DispatchRunnable
        (runnable.controller as TaskBridge).reportSender.sendReports(null, primary as Executor)
        (runnable.controller as TaskBridge).unsentReportsTask.trySetResult(null)
        return Tasks.forResult(null)
    }
}
